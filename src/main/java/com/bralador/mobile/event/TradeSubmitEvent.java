/*
 * Reports an order submission outcome as an order ID or an error message; the private constructor
 * leaves only the two factories, and each sets one field and nulls the other.
 */
package com.bralador.mobile.event;

public class TradeSubmitEvent {
    public final String error;
    public final String orderId;

    private TradeSubmitEvent(String orderId, String error) {
        this.error = error;
        this.orderId = orderId;
    }

    public static TradeSubmitEvent fail(String error) {
        return new TradeSubmitEvent(null, error);
    }

    public static TradeSubmitEvent success(String orderId) {
        return new TradeSubmitEvent(orderId, null);
    }

    public boolean isSuccessful() {
        return this.error == null;
    }

    @Override
    public String toString() {
        // Both the format and its argument follow isSuccessful, so a success prints the order ID,
        // even "null" if none was given.
        return String.format(isSuccessful() ? "TradeSubmitEvent: Order ID %s" : "TradeSubmitEvent: Error: %s", isSuccessful() ? orderId : error);
    }
}
