package com.bralador.xplat.core;

/**
 * Time period types for price history querying.
 */
public enum PriceHistoryPeriodType {
    /**
     * Order matters because PriceHistoryRequest parcels this enum by ordinal.
     */
    DAY,
    MONTH,
    YEAR;
}
