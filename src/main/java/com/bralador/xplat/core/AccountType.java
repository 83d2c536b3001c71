/*
 * Names the three account kinds: CASH, MARGIN and NONE.
 */
package com.bralador.xplat.core;

public enum AccountType {
    CASH,
    MARGIN,
    NONE
}
