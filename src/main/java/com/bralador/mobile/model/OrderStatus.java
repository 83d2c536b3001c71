/*
 * Converts the API's order status records into app objects for the orders screen and order
 * details. The public constructor copies one status record and builds its order, fills and related
 * orders from it. SavedOrder fills the same fields from a saved order record instead, so it has no
 * fills or related orders. Order turns the API's text codes into Trade enum values, using a fixed
 * default for any code it does not recognise. A single static slot, read and written through
 * getCurrentInstance and setCurrentInstance, carries the chosen order to the detail screen.
 */
package com.bralador.mobile.model;

import com.bralador.mobile.api.model.OrderStatusListDO;
import com.bralador.mobile.api.model.SavedOrdersDO;
import com.bralador.mobile.util.Format;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * An order of the orders screen as the edge or DIGS order status calls report it (or, as
 * SavedOrder, a saved order): its order, status, fills and related orders. The order shown on the
 * order detail screen is handed over through setCurrentInstance.
 */
public class OrderStatus
{
    /**
     * Shared by all callers and holds one order at a time, so each setCurrentInstance call
     * replaces the last one. It is null until the first call.
     */
    private static OrderStatus currentInstance;

    protected Order order;
    protected String orderNumber;
    protected String displayStatus;
    protected String strategy;
    protected String enhancedType;
    protected boolean cancelable;
    protected boolean editable;
    protected boolean complexOption;
    protected boolean flatten;
    protected double remainingQuantity;
    protected double filledQuantity;
    protected double executionPrice;
    protected Date orderReceivedDateTime;
    protected Date filledDateTime;
    protected Date canceledDateTime;
    protected Date expiredDateTime;
    protected final List<Fill> fills = new ArrayList<Fill>();
    protected final List<OrderStatus> relatedOrders = new ArrayList<OrderStatus>();

    public static OrderStatus getCurrentInstance()
    {
        return currentInstance;
    }

    public static void setCurrentInstance(OrderStatus status)
    {
        currentInstance = status;
    }

    protected OrderStatus()
    {
    }

    public OrderStatus(OrderStatusListDO.StatusDO status)
    {
        // A status with no order gets an empty record, so order() always has an object to read.
        // Its missing fields reach the Order constructor as null or 0, and that constructor fills
        // in its defaults.
        OrderStatusListDO.OrderDO o = status.order != null ? status.order : new OrderStatusListDO.OrderDO();
        // Placed orders take their account from the order record itself, while SavedOrder gets its
        // account from the caller.
        order = order(o, o.accountId);
        orderNumber = status.orderNumber;
        displayStatus = status.displayStatus;
        strategy = status.strategy;
        enhancedType = status.enhancedType;
        cancelable = status.cancelable;
        editable = status.editable;
        complexOption = status.complexOption;
        flatten = status.flatten;
        remainingQuantity = status.remainingQuantity;
        filledQuantity = status.filledQuantity;
        executionPrice = status.executionPrice;
        orderReceivedDateTime = status.receivedDateTime;
        filledDateTime = status.filledDateTime;
        canceledDateTime = status.canceledDateTime;
        expiredDateTime = status.expiredDateTime;
        // A null fills list means no fills. Fills keep the server's order, and getFilledDateTime
        // treats the last one as the latest.
        if (status.fills != null)
        {
            for (OrderStatusListDO.FillDO fill : status.fills)
            {
                fills.add(new Fill(fill.quantity, fill.price, fill.time));
            }
        }
        // Each related order is built by this same constructor, so its own fills and nested
        // related orders are copied too, as deep as the records nest.
        if (status.relatedOrders != null)
        {
            for (OrderStatusListDO.StatusDO related : status.relatedOrders)
            {
                relatedOrders.add(new OrderStatus(related));
            }
        }
    }

    /**
     * The order as the API gives it (placed or saved), in the account given.
     */
    static Order order(OrderStatusListDO.OrderDO o, String accountId)
    {
        return new Order(o.orderId, accountId, o.symbol, o.assetType, o.action, o.openClose, o.quantity,
                o.quantityType, o.orderType, o.limitPrice, o.stopPrice, o.timeInForce, o.expirationDate,
                o.routing, o.specialInstructions);
    }

    public Order getOrder()
    {
        return order;
    }

    public String getOrderNumber()
    {
        return orderNumber;
    }

    /**
     * The status as the server words it: open, pending, received, filled, canceled, rejected,
     * expired, saved ...
     */
    public String getDisplayStatus()
    {
        // Returns an empty string in place of null, so callers can display or compare the status
        // without a null check.
        return displayStatus != null ? displayStatus : "";
    }

    public String getStrategy()
    {
        return strategy;
    }

    public String getEnhancedType()
    {
        return enhancedType;
    }

    public boolean isEnhancedOrder()
    {
        // An empty enhanced type counts the same as a missing one, so the order is not enhanced.
        return enhancedType != null && enhancedType.length() > 0;
    }

    public boolean isCancelable()
    {
        return cancelable;
    }

    public boolean isEditable()
    {
        return editable;
    }

    public boolean isComplexOption()
    {
        return complexOption;
    }

    /**
     * An order of the DIGS service, cancelled through it rather than through the edge API.
     */
    public boolean isFlatten()
    {
        return flatten;
    }

    public boolean isFilled()
    {
        // The comparison ignores case, and a null status gives false.
        return "filled".equalsIgnoreCase(displayStatus);
    }

    /**
     * Partly filled and still working.
     */
    public boolean isPartialFill()
    {
        // For example, a status of "open" with 30 filled and 70 remaining gives true. A status of
        // "filled" gives false whatever the quantities are.
        return !isFilled() && filledQuantity > 0 && remainingQuantity > 0;
    }

    public double getRemainingQuantity()
    {
        return remainingQuantity;
    }

    public List<Fill> getFills()
    {
        return fills;
    }

    public List<OrderStatus> getRelatedOrders()
    {
        return relatedOrders;
    }

    /**
     * The quantity-weighted price of the fills; the execution price when there are none.
     */
    public double getFilledAvgPrice()
    {
        // Fills of 100 at 10 and 50 at 13 give (1000 + 650) / 150 = 11. With no fills, or fills
        // whose quantities add up to 0, the method returns executionPrice instead, which avoids
        // dividing by zero.
        double quantity = 0;
        double amount = 0;
        for (Fill fill : fills)
        {
            quantity += fill.getQuantity();
            amount += fill.getQuantity() * fill.getPrice();
        }
        return quantity > 0 ? amount / quantity : executionPrice;
    }

    /**
     * The net price of a complex option order, formatted.
     */
    public String getExecutionPrice()
    {
        return Format.formatPrice(executionPrice);
    }

    public Date getOrderReceivedDateTime()
    {
        return orderReceivedDateTime;
    }

    /**
     * When the order was filled: the reported time, else the time of its last fill.
     */
    public Date getFilledDateTime()
    {
        // The fallback is used only when the server reported no filled time, and it takes the last
        // fill in list order.
        if (filledDateTime == null && fills.size() > 0)
        {
            return fills.get(fills.size() - 1).getTime();
        }
        return filledDateTime;
    }

    public Date getCanceledDateTime()
    {
        return canceledDateTime;
    }

    public Date getExpiredDateTime()
    {
        return expiredDateTime;
    }

    /**
     * Only a saved order may hold an option that expired since it was saved.
     */
    public boolean hasExpiredOption()
    {
        // The base class always returns false, and only SavedOrder overrides this.
        return false;
    }

    @Override
    public String toString()
    {
        return "OrderStatus[" + orderNumber + " " + displayStatus + " " + order + "]";
    }

    /**
     * A saved order: never placed, so it has no order number, fills or related orders; it may be
     * placed or deleted.
     */
    public static class SavedOrder extends OrderStatus
    {
        private final String optionDescription;
        private final Date optionExpirationDate;

        public SavedOrder(SavedOrdersDO.SavedOrderDO saved, String accountId)
        {
            // This uses the protected no-argument constructor, so cancelable, complexOption,
            // flatten, filledQuantity and executionPrice keep their defaults and the fill and
            // related-order lists stay empty. The order number here is the saved order's id.
            order = order(saved, accountId);
            orderNumber = saved.orderId;
            displayStatus = "saved";
            editable = true;
            // Nothing of a saved order has been filled, so its whole quantity is counted as
            // remaining.
            remainingQuantity = saved.quantity;
            orderReceivedDateTime = saved.savedDateTime;
            optionDescription = saved.description;
            optionExpirationDate = saved.optionExpirationDate;
        }

        public String getOptionDescription()
        {
            // Falls back to the order's symbol when the saved record has no description.
            return optionDescription != null ? optionDescription : order.getSymbol();
        }

        /**
         * An option whose expiration day is before today.
         */
        @Override
        public boolean hasExpiredOption()
        {
            // Non-option orders, and options with no expiration date, are never reported as
            // expired.
            if (!order.isOption() || optionExpirationDate == null)
            {
                return false;
            }
            // Compares against today's local midnight. An expiration at midnight today is not
            // before that moment, so it is not expired, while any time on an earlier day is.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return optionExpirationDate.before(today.getTime());
        }
    }

    /**
     * What was ordered. Kinds are read from their API values; an unknown order type is Unknown,
     * an unknown time in force Day, routing Auto and special instruction None.
     */
    public static class Order
    {
        private final String id;
        private final String accountId;
        private final String symbol;
        private final String assetType;
        private final Trade.ActionType action;
        private final String openOrClose;
        private final double quantity;
        private final String quantityType;
        private final Trade.TradeOrderType orderType;
        private final double limitPrice;
        private final double stopPrice;
        private final Trade.ExpirationType expirationType;
        private final Date expirationDate;
        private final Destination requestedDestination;
        private final Trade.SpecialInstructionType specialInstructions;

        public Order(String id, String accountId, String symbol, String assetType, String action, String openOrClose,
                     double quantity, String quantityType, String orderType, double limitPrice, double stopPrice,
                     String timeInForce, Date expirationDate, String routing, String specialInstructions)
        {
            this.id = id;
            this.accountId = accountId;
            this.symbol = symbol;
            // A missing asset type is treated as equity.
            this.assetType = assetType != null ? assetType : "E";
            // A missing or unknown action becomes Buy.
            this.action = fromApi(Trade.ActionType.values(), action, Trade.ActionType.Buy);
            this.openOrClose = openOrClose;
            this.quantity = quantity;
            this.quantityType = quantityType;
            this.orderType = fromApi(Trade.TradeOrderType.values(), orderType, Trade.TradeOrderType.Unknown);
            this.limitPrice = limitPrice;
            this.stopPrice = stopPrice;
            this.expirationType = fromApi(Trade.ExpirationType.values(), timeInForce, Trade.ExpirationType.Day);
            this.expirationDate = expirationDate;
            // The routing code is parsed like the other codes, defaulting to Auto, and is then
            // wrapped in a Destination.
            this.requestedDestination = new Destination(fromApi(Trade.RoutingType.values(), routing, Trade.RoutingType.Auto));
            this.specialInstructions = fromApi(Trade.SpecialInstructionType.values(), specialInstructions, Trade.SpecialInstructionType.None);
        }

        /**
         * Goes through the values in declaration order and returns the first one whose API value
         * matches the text, ignoring case. Null or empty text, or text that matches nothing,
         * returns the given fallback.
         */
        private static <T extends TypeEnum> T fromApi(T[] values, String api, T otherwise)
        {
            if (api != null && api.length() > 0)
            {
                for (T value : values)
                {
                    if (value.getApiValue().equalsIgnoreCase(api))
                    {
                        return value;
                    }
                }
            }
            return otherwise;
        }

        public String getId()
        {
            return id;
        }

        public String getAccountId()
        {
            return accountId;
        }

        public String getSymbol()
        {
            return symbol;
        }

        /**
         * E equity, O option, F mutual fund, B bond ...
         */
        public String getAssetType()
        {
            return assetType;
        }

        public boolean isEquity()
        {
            return "E".equalsIgnoreCase(assetType);
        }

        public boolean isOption()
        {
            return "O".equalsIgnoreCase(assetType);
        }

        public boolean isMutualFund()
        {
            return "F".equalsIgnoreCase(assetType);
        }

        public Trade.ActionType getAction()
        {
            return action;
        }

        /**
         * O to open, C to close (options).
         */
        public String getOpenOrClose()
        {
            return openOrClose;
        }

        public boolean isToOpen()
        {
            return "O".equalsIgnoreCase(openOrClose);
        }

        public double getQuantity()
        {
            return quantity;
        }

        /**
         * D for a dollar amount (mutual funds), else shares or contracts.
         */
        public String getQuantityType()
        {
            return quantityType;
        }

        public Trade.TradeOrderType getOrderType()
        {
            return orderType;
        }

        public double getLimitPrice()
        {
            return limitPrice;
        }

        public double getStopPrice()
        {
            return stopPrice;
        }

        public Trade.ExpirationType getExpirationType()
        {
            return expirationType;
        }

        public Date getExpirationDate()
        {
            return expirationDate;
        }

        public Destination getRequestedDestination()
        {
            return requestedDestination;
        }

        public Trade.SpecialInstructionType getSpecialInstructions()
        {
            return specialInstructions;
        }

        @Override
        public String toString()
        {
            return action + " " + quantity + " " + symbol + " " + orderType;
        }
    }

    /**
     * Where the order was sent.
     */
    public static class Destination
    {
        private final Trade.RoutingType routingMode;

        public Destination(Trade.RoutingType routingMode)
        {
            this.routingMode = routingMode;
        }

        public Trade.RoutingType getRoutingMode()
        {
            return routingMode;
        }
    }

    /**
     * One execution of an order: the quantity filled, its price and when it happened.
     */
    public static class Fill
    {
        private final double quantity;
        private final double price;
        private final Date time;

        public Fill(double quantity, double price, Date time)
        {
            this.quantity = quantity;
            this.price = price;
            this.time = time;
        }

        public double getQuantity()
        {
            return quantity;
        }

        public double getPrice()
        {
            return price;
        }

        public Date getTime()
        {
            return time;
        }
    }
}
