/*
 * Chart drawing styles; ChartSettings stores the selected style as its ordinal.
 */
package com.bralador.mobile.tdachart.settings;

public enum ChartStyle {
	LINE, CANDLESTICK, OHLC, MOUNTAIN;
}
