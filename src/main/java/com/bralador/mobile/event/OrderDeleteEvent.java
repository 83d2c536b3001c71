/*
 * Wraps a nullable Boolean deletion flag; isDeleted unboxes it and throws NullPointerException
 * when it is null.
 */
package com.bralador.mobile.event;

public class OrderDeleteEvent {
    public final Boolean orderDeleted;

    public OrderDeleteEvent(Boolean orderDeleted) {
        this.orderDeleted = orderDeleted;
    }

    /**
     * Both factories store the flag unchanged, so the flag alone decides the outcome.
     */
    public static OrderDeleteEvent fail(Boolean orderDeleted) {
        return new OrderDeleteEvent(orderDeleted);
    }

    public static OrderDeleteEvent success(Boolean orderDeleted) {
        return new OrderDeleteEvent(orderDeleted);
    }

    public boolean isDeleted() {
        return orderDeleted;
    }
}
