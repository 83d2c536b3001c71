package com.bralador.xplat.core;

/**
 * The current streaming status of a streamer.
 */
public enum StreamingStatus {
    /** Status of "disconnected". */
    DISCONNECTED,
    /** Status of "connecting". */
    CONNECTING,
    /** Status of "connected". */
    CONNECTED
}
