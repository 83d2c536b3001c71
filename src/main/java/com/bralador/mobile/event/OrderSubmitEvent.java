package com.bralador.mobile.event;

import com.bralador.mobile.api.model.TradeResultDO;

/**
 * Order submission event that is fired upon sending a POST request to the API to submit an order.
 * <p/>
 * If the orderId and the tradeResult are null, there was an error. Check the error field to see what failed.
 * Otherwise, the order was successfully submitted. Check the tradeResult warning field to see if there were any
 * problems with the order.
 */
public class OrderSubmitEvent {

    public final String error;
    public final String orderId;
    public final TradeResultDO tradeResult;

    /**
     * Constructor for an order submit response. The static factory methods {@link #fail} and
     * {@link #success} are clearer to use.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     */
    public OrderSubmitEvent(String orderId, String error, TradeResultDO tradeResult) {
        // The factories guarantee that exactly one of error and orderId is set, unless the value
        // passed to them is null.
        this.orderId = orderId;
        this.error = error;
        this.tradeResult = tradeResult;
    }

    /**
     * Factory for creating a failed order submit response.
     *
     * @param error An error, might be localized depending on how it was resolved from the ApiError.
     * @return an OrderSubmitEvent.
     */
    public static OrderSubmitEvent fail(String error) {
        // A failure carries neither an orderId nor a trade result.
        return new OrderSubmitEvent(null, error, null);
    }

    /**
     * Factory for creating a successful order submit response.
     *
     * @param orderId The order ID of the created order.
     * @return an OrderSubmitEvent.
     */
    public static OrderSubmitEvent success(String orderId, TradeResultDO tradeResult) {
        // A success may still carry warnings inside tradeResult; error stays null.
        return new OrderSubmitEvent(orderId, null, tradeResult);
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
        StringBuilder sb = new StringBuilder();
        // The format pattern is chosen first, then filled with the orderId or the error.
        sb.append(isSuccessful() ? "OrderSubmitEvent: Order ID %s" : "OrderSubmitEvent: Error: %s");
        return String.format(sb.toString(), (isSuccessful() ? orderId : error));
    }

}
