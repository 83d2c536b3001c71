/*
 * Order side choices; OrderLeg parcels these by ordinal, so order matters.
 */
package com.bralador.xplat.core;

/**
 * Actions for an order
 */
public enum OrderAction {
    SELL,
    BUY,
    BUY_TO_COVER,
    SELL_SHORT,
    BUY_TO_OPEN,
    BUY_TO_CLOSE,
    SELL_TO_OPEN,
    SELL_TO_CLOSE,
    NONE
}
