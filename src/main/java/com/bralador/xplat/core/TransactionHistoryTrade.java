/*
 * Holds the order details attached to a trade entry and serializes them for an Android Parcel:
 * order id, order date, action, quantity and price. writeToParcel and CREATOR agree on one field
 * order, with the date as epoch milliseconds and the action as its OrderAction ordinal.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

public final class TransactionHistoryTrade implements Parcelable {

    public TransactionHistoryTrade(
            @Nonnull String orderId,
            @Nonnull Date orderDate,
            @Nonnull OrderAction action,
            double quantity,
            double price) {
        this.orderId = orderId;
        this.orderDate = orderDate;
        this.action = action;
        this.quantity = quantity;
        this.price = price;
    }

    @Nonnull
    public String getOrderId() {
        return orderId;
    }

    @Nonnull
    public Date getOrderDate() {
        return orderDate;
    }

    @Nonnull
    public OrderAction getAction() {
        return action;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "TransactionHistoryTrade{" +
                "orderId=" + orderId + "," +
                "orderDate=" + orderDate + "," +
                "action=" + action + "," +
                "quantity=" + quantity + "," +
                "price=" + price + 
                "}";
    }

    final String orderId;
    final Date orderDate;
    final OrderAction action;
    final double quantity;
    final double price;
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionHistoryTrade> CREATOR = new Creator<TransactionHistoryTrade>() {
        @Override
        public TransactionHistoryTrade createFromParcel(Parcel source) {
        String orderId = source.readString();
        // Rebuilds the Date from the milliseconds that writeToParcel wrote via getTime.
        Date orderDate = new Date(source.readLong());
        // Decoding depends on OrderAction's constant order being the same for writer and reader.
        // An out-of-range int throws ArrayIndexOutOfBoundsException.
        OrderAction action = OrderAction.values()[source.readInt()];
        double quantity = source.readDouble();
        double price = source.readDouble();

            return new TransactionHistoryTrade(
                    orderId,
                    orderDate,
                    action,
                    quantity,
                    price
                    );
        }

        @Override
        public TransactionHistoryTrade[] newArray(int size) {
            return new TransactionHistoryTrade[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence is string, long, int, double, double, exactly as createFromParcel reads it.
        // Quantity and price are both doubles, so swapping them would not fail and would only mix
        // up the values.
        dest.writeString(orderId);
        dest.writeLong(orderDate.getTime());
        // action must be non-null, since ordinal is called on it.
        dest.writeInt(action.ordinal());
        dest.writeDouble(quantity);
        dest.writeDouble(price);
    }
}
