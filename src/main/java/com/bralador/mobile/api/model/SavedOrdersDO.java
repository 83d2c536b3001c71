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
     * A saved order: the fields of an order (OrderStatusListDO.OrderDO), with the option's
     * description and expiration for an option order.
     */
    @Bind("saved-order")
    public static class SavedOrderDO extends OrderStatusListDO.OrderDO
    {
        @Bind("description")
        public String description;
        @Bind("option-expiration-date")
        public Date optionExpirationDate;
        @Bind("saved-date-time")
        public Date savedDateTime;
    }
}
