/*
 * Carries one Exception in a final field for whoever receives it.
 */
package com.bralador.mobile.event;

public class StreamerExceptionEvent {

    public final Exception exception;

    public StreamerExceptionEvent(Exception exception) {
        this.exception = exception;
    }

}
