/*
 * Six constants; MarketSession parcels them by ordinal, so their order matters.
 */
package com.bralador.xplat.core;

public enum MarketSessionType {
    PRE_MARKET,
    REGULAR_MARKET,
    POST_MARKET,
    AFTER_MARKET,
    CLOSE_MARKET,
    FUTURES
}
