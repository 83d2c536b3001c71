package com.bralador.mobile.event;

public class CheckingEvent {

    public static final int OK = 0;

    // Values for the checking successful event (eventType) - non-rejected statuses
    public static final int CHECK_SUCCESS = 0;  // see String message
    public static final int CHECK_SENT = 1;     // transfer request sent to broker

    // ERROR CODES
    // Values for the rejection event (errorCode) - see "reason" member below for more detail
    public static final int ERROR_SUBMIT_REJECTED = -1;      // see String reason (opt.) & message
    public static final int ERROR_SUBMIT_PROCESSING = -2;    // see String reason (opt.) & message
    public static final int ERROR_SUBMIT_FAILED = -3;        // see String message
    public static final int ERROR_SUBMIT_TIMEOUT = -9;       // see String message

    /**
     * Defaults: eventType -1 marks invalid, and errorCode -3 equals ERROR_SUBMIT_FAILED until it
     * is set.
     */
    public int eventType = -1; // invalid
    public int errorCode = -3; // Not set yet
    public String reason = null; // Not set yet generally - for ERROR_SUBMIT_REJECTED
    public String message = null; // Not set yet

    /**
     * This form keeps errorCode at -3 and leaves reason and message null.
     */
    public CheckingEvent(int eventType) {
        this.eventType = eventType;
    }

    public CheckingEvent(int eventType, int errorCode, String reason, String message) {
        // Strip a leading minus sign from the reason code
        if (reason != null && reason.startsWith("-")) {
            reason = reason.substring(1);
        }
        this.eventType = eventType;
        this.errorCode = errorCode;
        this.reason = reason;
        this.message = message;
    }
}
