package com.drabenex.stockcharts.core;

/**
 * Tipo de barra
 *
 */
public enum BarType {
	BAR_NORMAL,
	/**
	 * Filler bar with no trades; ChartEngine later turns it into a normal bar.
	 */
	BAR_NOACTIVITY
}
