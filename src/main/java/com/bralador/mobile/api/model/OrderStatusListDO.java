package com.bralador.mobile.api.model;

import com.bralador.mobile.api.binding.Bind;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The order statuses of an account: the edge OrderStatus call (XML, in an amtd envelope) or the
 * DIGS orders service (JSON, read by OrderStatusDeserializer). Order kinds, actions and
 * expirations are given by their API values (Trade's getApiValue), dates as "yyyy-MM-dd HH:mm:ss".
 */
@Bind("orderstatus-list")
public class OrderStatusListDO
{
    @Bind("amtd")
    public static class EnvelopeDO extends AmtdMessageDO
    {
        @Bind("orderstatus-list")
        public OrderStatusListDO orderList;
    }

    @Bind("orderstatus")
    public List<StatusDO> orderStatusList = new ArrayList<StatusDO>();

    /**
     * One order and its state: its fills and the orders placed with it (legs, OCO/OTO parts).
     */
    @Bind("orderstatus")
    public static class StatusDO
    {
        @Bind("order-number")
        public String orderNumber;
        @Bind("display-status")
        public String displayStatus;
        @Bind("strategy")
        public String strategy;
        @Bind("enhanced-order-type")
        public String enhancedType;
        @Bind("cancelable")
        public boolean cancelable;
        @Bind("editable")
        public boolean editable;
        @Bind("complex-option")
        public boolean complexOption;
        @Bind("remaining-quantity")
        public double remainingQuantity;
        @Bind("filled-quantity")
        public double filledQuantity;
        @Bind("execution-price")
        public double executionPrice;
        @Bind("order-received-date-time")
        public Date receivedDateTime;
        @Bind("reported-time")
        public Date filledDateTime;
        @Bind("cancel-date-time")
        public Date canceledDateTime;
        @Bind("expired-date-time")
        public Date expiredDateTime;
        /**
         * Set for orders of the DIGS service, which are cancelled through it.
         */
        public transient boolean flatten;
        @Bind("order")
        public OrderDO order;
        @Bind("fills")
        public List<FillDO> fills = new ArrayList<FillDO>();
        @Bind("related-orders")
        public List<StatusDO> relatedOrders = new ArrayList<StatusDO>();
    }

    @Bind("order")
    public static class OrderDO
    {
        @Bind("order-id")
        public String orderId;
        @Bind("account-id")
        public String accountId;
        @Bind("symbol")
        public String symbol;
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
    }

    @Bind("fills")
    public static class FillDO
    {
        @Bind("fill-quantity")
        public double quantity;
        @Bind("fill-price")
        public double price;
        @Bind("fill-time")
        public Date time;
    }
}
