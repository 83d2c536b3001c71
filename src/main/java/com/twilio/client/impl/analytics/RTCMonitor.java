package com.twilio.client.impl.analytics;

/**
 * Call quality monitor; its listeners may be registered with an EventPublisher.
 */
public class RTCMonitor {

    public interface Listener {
    }
}
