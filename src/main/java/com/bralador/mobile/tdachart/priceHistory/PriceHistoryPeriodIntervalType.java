/*
 * Lists period interval granularities, minute through monthly, with Unknown as the first value.
 */
package com.bralador.mobile.tdachart.priceHistory;

public enum PriceHistoryPeriodIntervalType {
    PriceHistoryPeriodIntervalTypeUnknown,
    PriceHistoryPeriodIntervalTypeMinute,
    PriceHistoryPeriodIntervalTypeDaily,
    PriceHistoryPeriodIntervalTypeWeekly,
    PriceHistoryPeriodIntervalTypeMonthly
}
