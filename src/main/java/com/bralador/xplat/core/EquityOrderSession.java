/*
 * Enumerates the session values an equity order can carry, NONE included.
 */
package com.bralador.xplat.core;

public enum EquityOrderSession {
    NONE,
    AM,
    PM,
    NORMAL,
    SEAMLESS
}
