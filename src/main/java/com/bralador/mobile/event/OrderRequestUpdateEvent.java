/*
 * Reports the outcome of an order request update as either an error message or a TradeRequest. The
 * fail and success factories each set exactly one of them, and success is judged only by whether
 * error is null.
 */
package com.bralador.mobile.event;

import com.bralador.mobile.model.TradeRequest;

public class OrderRequestUpdateEvent {
    public final String error;
    public final TradeRequest orderRequest;

    public OrderRequestUpdateEvent(String error, TradeRequest orderRequest) {
        this.error = error;
        this.orderRequest = orderRequest;
    }

    public static OrderRequestUpdateEvent fail(String error) {
        return new OrderRequestUpdateEvent(error, null);
    }

    public static OrderRequestUpdateEvent success(TradeRequest orderRequest) {
        return new OrderRequestUpdateEvent(null, orderRequest);
    }

    public boolean isSuccessful() {
        return this.error == null;
    }

    public boolean hasError() {
        return this.error != null;
    }

    @Override
    public String toString() {
        // When error is null this calls orderRequest.toString(), so an event built by the public
        // constructor with both arguments null throws NullPointerException.
        return String.format(isSuccessful() ? "OrderRequestUpdateEvent: Order Response %s" : "OrderRequestUpdateEvent: Error: %s", isSuccessful() ? orderRequest.toString() : error);
    }
}
