/*
 * Four constants: days, months, years and intraday period kinds.
 */
package com.bralador.mobile.tdachart.settings;

public enum PeriodType {
	DAYS,
	MONTHS,
	YEARS,
	INTRADAY
}
