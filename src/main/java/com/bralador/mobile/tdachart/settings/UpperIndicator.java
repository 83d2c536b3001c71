/*
 * Nine upper-chart indicator constants with null-returning lookups: valueOf(int) by declaration
 * position and getIndicatorByName by case-insensitive name.
 */
package com.bralador.mobile.tdachart.settings;

public enum UpperIndicator {
	BOLLINGER ,
	EMA,
	LREG ,
	MAENV ,
	PSAR,
	PCHANNEL,
	SMA,
	INVOL,
	PREV_CLOSE;
	
	/**
	 * Out-of-range indexes such as -1 or 9 return null. Reordering constants changes the mapping.
	 */
	public static UpperIndicator valueOf(int v){
		UpperIndicator[] values = values();
		if(v >=0 && v < values.length) return values[v];
		return null;
	}

	/**
	 * Matches name() exactly apart from case, so "prev_close" matches but "PREVCLOSE" does not.
	 * The argument must be non-null.
	 */
	public static UpperIndicator getIndicatorByName(String indicatorName) {
		if(indicatorName.equalsIgnoreCase(BOLLINGER.name())) return BOLLINGER;
		if(indicatorName.equalsIgnoreCase(EMA.name())) return EMA;
		if(indicatorName.equalsIgnoreCase(LREG.name())) return LREG;
		if(indicatorName.equalsIgnoreCase(MAENV.name())) return MAENV;
		if(indicatorName.equalsIgnoreCase(PSAR.name())) return PSAR;
		if(indicatorName.equalsIgnoreCase(PCHANNEL.name())) return PCHANNEL;
		if(indicatorName.equalsIgnoreCase(SMA.name())) return SMA;
		if(indicatorName.equalsIgnoreCase(INVOL.name())) return INVOL;
		if(indicatorName.equalsIgnoreCase(PREV_CLOSE.name())) return PREV_CLOSE;
		
		return null;
	}
}
