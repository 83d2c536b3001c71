package com.drabenex.stockcharts.core;

/**
 * Defines the style in which the chart will be drawn.
 *
 */
public enum ChartStyle {
	/**
	 * Line style chart.
	 */
	LINE, 
	/**
	 * Candlestick style chart.
	 */
	CANDLESTICK, 
	/**
	 * OHLC style chart. (Open High Low Close)
	 */
	OHLC, 
	/**
	 * Mountain-like chart style.
	 */
	MOUNTAIN;
}
