package com.bralador.xplat.core;

/**
 * Types of option trading levels
 */
public enum OptionTradingLevel {
    /**
     * NONE is declared first, so its ordinal is zero.
     */
    NONE,
    COVERED,
    SPREAD,
    LONG,
    FULL,
    ;
}
