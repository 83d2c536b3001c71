package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The saved (not placed) orders of an account: the edge SavedOrders call, in an amtd envelope.
 */
@Bind("saved-orders")
public class SavedOrdersDO
{
    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("saved-orders")
        public SavedOrdersDO orders;
    }

    @Bind("account-id")
    public String accountId;

    @Bind("saved-order")
    public List<SavedOrderDO> orders = new ArrayList<SavedOrderDO>();

    /**
     * A saved order, with the option's description and expiration for an option order.
     */
    @Bind("saved-order")
    public static class SavedOrderDO
    {
        @Bind("order-id")
        public String orderId;
        @Bind("symbol")
        public String symbol;
        @Bind("description")
        public String description;
        @Bind("asset-type")
        public String assetType;
        @Bind("action")
        public String action;
        @Bind("open-close")
        public String openClose;
        @Bind("quantity")
        public double quantity;
        @Bind("quantity-type")
        public String quantityType;
        @Bind("order-type")
        public String orderType;
        @Bind("limit-price")
        public double limitPrice;
        @Bind("stop-price")
        public double stopPrice;
        @Bind("time-in-force")
        public String timeInForce;
        @Bind("expiration-date")
        public Date expirationDate;
        @Bind("routing")
        public String routing;
        @Bind("special-instructions")
        public String specialInstructions;
        @Bind("option-expiration-date")
        public Date optionExpirationDate;
        @Bind("saved-date-time")
        public Date savedDateTime;
    }
}
