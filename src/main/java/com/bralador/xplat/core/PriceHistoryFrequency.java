package com.bralador.xplat.core;

/**
 * Options for price history frequency.
 */
public enum PriceHistoryFrequency {
    /**
     * Order matters because PriceHistoryRequest parcels this enum by ordinal.
     */
    ONE_MINUTE,
    FIVE_MINUTE,
    TEN_MINUTE,
    FIFTEEN_MINUTE,
    THIRTY_MINUTE,
    DAILY,
    WEEKLY,
    MONTHLY;
}
