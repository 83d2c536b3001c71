package com.bralador.xplat.core;

/**
 * Side of an equity order. NONE means no action has been chosen.
 */
public enum EquityOrderAction {
    /* No order action */
    NONE,
    /* Buy an equity order. */
    BUY,
    /* Sell an equity order. */
    SELL,
    /* Buy to cover an equity order. */
    BUY_TO_COVER,
    /* Sell short an equity order. */
    SELL_SHORT
}
