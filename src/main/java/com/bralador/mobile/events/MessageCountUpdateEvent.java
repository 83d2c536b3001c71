package com.bralador.mobile.events;

/**
 * Event for delegating to interested components that
 * the message count needs to be updated
 */
public class MessageCountUpdateEvent {
    /**
     * No payload; the count itself is not carried by the event.
     */
    public MessageCountUpdateEvent() {
    }
}
