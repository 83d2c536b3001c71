package com.twilio.client.impl.analytics;

/**
 * Values shared by the analytics events.
 */
public class Constants {

    /** Severity sent with each event. */
    public enum SeverityLevel {
        INFO
    }
}
