package com.bralador.xplat.core;

/**
 * Ordinals follow declaration order (BACKGROUND 0, FOREGROUND 1).
 */
public enum ApplicationState {
    // Application is sent to the background
    BACKGROUND,
    // Application is brought into the foreground
    FOREGROUND;
}
