/*
 * Lists five kinds of movement, from bullish and bearish to none.
 */
package com.bralador.xplat.core;

public enum MovementType {
    BULLISH,
    BEARISH,
    NEUTRAL,
    STRONG_MOVE,
    NONE
}
