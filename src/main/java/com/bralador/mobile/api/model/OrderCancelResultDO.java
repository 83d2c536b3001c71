package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

/**
 * The answer to an order cancel (OrderCancel): the order and the server's message.
 */
@Bind("cancel-order-messages")
public class OrderCancelResultDO
{
    @Bind("account-id")
    public String accountId;
    @Bind("order")
    public OrderDO order = new OrderDO();

    /**
     * The result for the order: a message when it was sent for cancellation, else an error.
     */
    @Bind("order")
    public static class OrderDO
    {
        @Bind("order-id")
        public String orderId;
        public String message;
        public String error;
    }

    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("cancel-order-messages")
        public OrderCancelResultDO cancelOrderMessages;
    }
}
