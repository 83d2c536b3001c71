package com.bralador.xplat.core;

/**
 * Whether a call is only potential or already actual.
 */
public enum CallState {
    POTENTIAL,
    ACTUAL,
}
