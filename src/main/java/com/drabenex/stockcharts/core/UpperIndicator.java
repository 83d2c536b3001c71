/*
 * Lists upper-panel indicators, and valueOf(int) returns the constant at an ordinal, or null when
 * out of range.
 */
package com.drabenex.stockcharts.core;

public enum UpperIndicator 
{
	BOLLINGER,
	EMA,
	LREG,
	MAENV,
	PSAR,
	PCHANNEL,
	SMA,
	VOLUME;
	
	public static UpperIndicator valueOf(int type) {
		UpperIndicator[] values  = values();
		if(type < 0 || type >= values.length)
			return null;
		return values[type];
	}

}
