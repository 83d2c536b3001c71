package com.bralador.xplat.core;

/**
 * Enum that determines how links are set up between prices
 */
public enum EquityOrderPriceLinkType {
    /**
     * NONE means no link is set up between prices.
     */
    NONE,

    /**
     * Linking is done by value.
     */
    VALUE,

    /**
     * Linking is done as a percent.
     */
    PERCENT
}
