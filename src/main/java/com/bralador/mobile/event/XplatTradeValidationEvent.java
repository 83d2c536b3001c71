package com.bralador.mobile.event;

import com.bralador.mobile.model.TradeRequest;

/**
 * Order validation event.
 * <p/>
 * If the error is non-null, the validation failed. Otherwise, the orderRequest holds the validated request.
 */
public class XplatTradeValidationEvent {

    /**
     * The locally generated TradeRequest object. Null on failure.
     */
    public final TradeRequest orderRequest;

    /**
     * Error message. Null implies no error.
     */
    public final String error;

    /**
     * Only success can set this flag; fail always leaves it false.
     */
    private boolean isQuoteUpdate;

    /**
     * Private constructor; use the static factory methods instead.
     *
     * @param error Nullable error string message. null implies no error here
     * @param orderRequest The locally generated request
     * @param isQuoteUpdate A flag to the receiver that we're responding to a mid-request quote update
     */
    private XplatTradeValidationEvent(String error, TradeRequest orderRequest, boolean isQuoteUpdate) {
        this.error = error;
        this.orderRequest = orderRequest;
        this.isQuoteUpdate = isQuoteUpdate;
    }

    /**
     * Factory for creating a failed order request response.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     * @return a XplatTradeValidationEvent.
     */
    public static XplatTradeValidationEvent fail(String error) {
        // A failure never carries a request and never counts as a quote update.
        return new XplatTradeValidationEvent(error, null, false);
    }

    /**
     * Factory for creating a successful order request response.
     *
     * @return a XplatTradeValidationEvent.
     */
    public static XplatTradeValidationEvent success(TradeRequest orderRequest, boolean isQuoteUpdate) {
        return new XplatTradeValidationEvent(null, orderRequest, isQuoteUpdate);
    }

    /**
     * Determines if the response was successful. If it was successful, the error will be null.
     *
     * @return True if successful, false if there was an error.
     */
    public boolean isSuccessful() {
        // Outcome depends only on error, so fail with a null error reads as successful.
        return error == null;
    }

    /**
     * Always the exact inverse of isSuccessful.
     */
    public boolean hasError() {
        return error != null;
    }

    public boolean isQuoteUpdate() {
        return isQuoteUpdate;
    }

    @Override
    public String toString() {
        // Success prints the request through its own toString; failure prints the error text.
        return String.format((isSuccessful() ? "XplatTradeValidationEvent: Order Response %s" : "XplatTradeValidationEvent: Error: %s"),
                (isSuccessful() ? orderRequest.toString() : error));
    }

}
