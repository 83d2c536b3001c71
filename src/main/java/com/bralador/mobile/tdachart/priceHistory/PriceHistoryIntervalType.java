package com.bralador.mobile.tdachart.priceHistory;

/**
 * Price history interval types.
 */
public enum PriceHistoryIntervalType {

    /** Minute frequency intervals */
    OneMinute,
    /**
     * Declaration order sets each constant's ordinal, so reordering changes ordinal values.
     */
    FiveMinute,
    TenMinute,
    FifteenMinute,
    ThirtyMinute,

    /** Daily frequency intervals */
    Day,

    /** Weekly frequency intervals */
    Week,

    /** Monthly frequency intervals */
    Month
}
