package com.bralador.xplat.core;

/**
 * The kind of a margin or trading call on an account.
 */
public enum CallType {
    MAINTENANCE,
    CASH_DEBIT,
    DAY_EQUITY,
    PATTERN_DAY_TRADER,
    REGULATION_T,
    DAY_TRADING,
}
