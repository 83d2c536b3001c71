package com.bralador.xplat.core;

/**
 * represents life cycle states
 */
public enum LifecycleState
{
    /**
     * These are the states reported through LifecycleCallback.lifecycleStateChanged.
     */
    LOGGED_OUT,
    LOCKED,
    LOGGING_IN,
    LOGIN_CANCELED,
    LOGGED_IN,
    UNDETERMINED
}
