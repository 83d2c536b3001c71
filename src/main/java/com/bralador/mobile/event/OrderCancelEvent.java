package com.bralador.mobile.event;

import com.bralador.mobile.api.model.OrderCancelResultDO;

/**
 * Order cancellation event that is fired upon sending a DELETE request to the API to cancel an existing order.
 * <p/>
 * If no errors were returned, the cancellation was successful. Otherwise, the cancellation failed and there was
 * an error.
 * <p/>
 * Note: the orderId and orderCancelResult might be null.
 */
public class OrderCancelEvent {

    public final String error;
    public final String orderId;
    public final OrderCancelResultDO orderCancelResult;

    /**
     * Constructor for an order cancel response. The static factory methods {@link #fail} and
     * {@link #success} are clearer to use.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     */
    public OrderCancelEvent(String orderId, String error, OrderCancelResultDO orderCancelResult) {
        // The factories guarantee that exactly one of error and orderId is set, unless the value
        // passed to them is null.
        this.orderId = orderId;
        this.error = error;
        this.orderCancelResult = orderCancelResult;
    }

    /**
     * Factory for creating a failed order cancel response.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     * @return an OrderCancelEvent.
     */
    public static OrderCancelEvent fail(String error) {
        // A failure carries neither an orderId nor a cancel result.
        return new OrderCancelEvent(null, error, null);
    }

    /**
     * Factory for creating a successful order cancel response.
     *
     * @param orderId The order ID of the cancelled order.
     * @return an OrderCancelEvent.
     */
    public static OrderCancelEvent success(String orderId, OrderCancelResultDO orderCancelResult) {
        // orderCancelResult may still be null here; only error decides the outcome.
        return new OrderCancelEvent(orderId, null, orderCancelResult);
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

    @Override
    public String toString() {
        // Prints the order ID on success and the error text otherwise.
        return String.format((isSuccessful() ? "OrderCancelEvent: Order ID %s" : "OrderCancelEvent: Error: %s"), (isSuccessful() ? orderId : error));
    }

}
