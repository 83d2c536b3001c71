/*
 * Enumerates equity order kinds from MARKET to MARKET_ON_CLOSE, plus NONE.
 */
package com.bralador.xplat.core;

public enum EquityOrderType {
    NONE,
    MARKET,
    LIMIT,
    STOP,
    STOP_LIMIT,
    TRAILING_STOP,
    MARKET_ON_CLOSE
}
