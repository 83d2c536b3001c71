/*
 * Stores the integer code passed to the constructor unchanged in a final field.
 */
package com.bralador.mobile.event;

public class StreamerStartEvent {

    public final int streamerStarted;

    public StreamerStartEvent(int errCode) {
        this.streamerStarted = errCode;
    }

}
