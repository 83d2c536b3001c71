/*
 * Lists the lower-panel indicators, and valueOf(int) maps an ordinal back to its constant.
 */
package com.drabenex.stockcharts.core;

public enum LowerIndicator 
{
	CCI,
	DMI,
	FASTSTOCH,
	FULLSTOCH,
	MACD,
	MACDHIST,
	MACDLINES,
	OBV,
	RSI,
	SLOWSTOCH,
	SD,
	UO,
	WILLIAMS;
	
	public static LowerIndicator valueOf(int type) {
		LowerIndicator[] values  = values();
		// Ordinals out of range give null instead of throwing.
		if(type < 0 || type >= values.length)
			return null;
		return values[type];
	}
	
}
