package com.bralador.xplat.core;

/**
 * Put/call indicator for options.
 */
public enum PutCallIndicator {
    /**
     * NONE is for instruments that are neither a put nor a call.
     */
    PUT,
    CALL,
    NONE;
}
