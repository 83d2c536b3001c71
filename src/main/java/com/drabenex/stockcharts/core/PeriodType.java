/*
 * Four period kinds, with intraday separate from the three calendar units.
 */
package com.drabenex.stockcharts.core;

public enum PeriodType {
	DAYS,
	MONTHS,
	YEARS,
	INTRADAY
}
