/*
 * Order pricing kinds; OrderLeg parcels them by ordinal, so reordering changes decoding.
 */
package com.bralador.xplat.core;

/**
 * Types of orders
 */
public enum OrderType {
    LIMIT,
    MARKET,
    STOP_LIMIT,
    STOP_MARKET,
    TRAILING_STOP_PERCENT,
    TRAILING_STOP_DOLLAR,
    NET_DEBIT,
    NET_CREDIT,
    NONE
}
