package com.twilio.client.impl.analytics;

/**
 * A gateway response other than 200, as passed to EventPublisher listeners.
 */
public class ErrorInfo {

    public final int errorCode;
    public final String errorMessage;

    public ErrorInfo(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
