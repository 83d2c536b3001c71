package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

/**
 * The answer to a placed order: its id and the server's messages.
 */
@Bind("order-wrapper")
public class TradeResultDO
{
    @Bind("order-id")
    public String orderId;
    public String error;
    public String message;
}
