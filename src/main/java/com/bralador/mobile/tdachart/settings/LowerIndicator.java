/*
 * Fourteen lower-chart indicator constants, with two lookups that return null instead of throwing:
 * valueOf(int) picks a constant by its position in declaration order, and getIndicatorByName
 * matches a constant's name ignoring case.
 */
package com.bralador.mobile.tdachart.settings;

public enum LowerIndicator {
	CCI ,
	DMI ,
	FASTSTOCH,
	FULLSTOCH,
	MACD ,
	MACDHIST ,
	MACDLINES ,
	OBV,
	RSI ,
	SLOWSTOCH ,
	SD ,
	UO ,
	VOLUME,
	WILLIAMS;
	
	/**
	 * Index 0 is CCI and 13 is WILLIAMS. Inserting or reordering constants changes which constant
	 * an index selects.
	 */
	public static LowerIndicator valueOf(int v){
		LowerIndicator[] values = values();
		if(v >=0 && v < values.length) return values[v];
		return null;
	}

	/**
	 * Compares against name(), so "macdhist" returns MACDHIST. The argument must be non-null.
	 */
	public static LowerIndicator getIndicatorByName(String indicatorName) {
		if(indicatorName.equalsIgnoreCase(CCI.name())) return CCI;
		if(indicatorName.equalsIgnoreCase(DMI.name())) return DMI;
		if(indicatorName.equalsIgnoreCase(FASTSTOCH.name())) return FASTSTOCH;
		if(indicatorName.equalsIgnoreCase(FULLSTOCH.name())) return FULLSTOCH;
		if(indicatorName.equalsIgnoreCase(MACD.name())) return MACD;
		if(indicatorName.equalsIgnoreCase(MACDHIST.name())) return MACDHIST;
		if(indicatorName.equalsIgnoreCase(MACDLINES.name())) return MACDLINES;
		if(indicatorName.equalsIgnoreCase(OBV.name())) return OBV;
		if(indicatorName.equalsIgnoreCase(RSI.name())) return RSI;
		if(indicatorName.equalsIgnoreCase(SLOWSTOCH.name())) return SLOWSTOCH;
		if(indicatorName.equalsIgnoreCase(SD.name())) return SD;
		if(indicatorName.equalsIgnoreCase(UO.name())) return UO;
		if(indicatorName.equalsIgnoreCase(VOLUME.name())) return VOLUME;
		if(indicatorName.equalsIgnoreCase(WILLIAMS.name())) return WILLIAMS;
		
		return null;
	}
}
