package com.bralador.xplat.core;

/**
 * How long an equity order stays working. NONE means no duration has been set.
 */
public enum EquityOrderDuration {
    /* No order duration */
    NONE,
    /* Day trade order duration. */
    DAY,
    /*  GTC order duration. */
    GOOD_TILL_CANCEL
}
