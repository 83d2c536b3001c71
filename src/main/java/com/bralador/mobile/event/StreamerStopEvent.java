/*
 * Stores the integer code passed to the constructor unchanged in a final field.
 */
package com.bralador.mobile.event;

public class StreamerStopEvent {

    public final int streamerStopped;

    public StreamerStopEvent(int errCode) {
        this.streamerStopped = errCode;
    }

}
