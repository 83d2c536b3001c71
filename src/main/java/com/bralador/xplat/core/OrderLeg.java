/*
 * Represents one leg of an order: the underlying and traded symbols, side, quantity, asset and
 * order type, an optional equity or option quote, and an average price. It is passed between
 * Android components as a Parcelable. The three enums travel as ordinals. Each nullable quote is
 * preceded by a presence byte, so CREATOR can read exactly the sequence that writeToParcel emits.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Leg of an order
 */
public final class OrderLeg implements Parcelable {
    @Nonnull
    final String underlyingSymbol;

    @Nonnull
    final String symbol;

    @Nonnull
    final OrderAction actionType;

    final double quantity;

    @Nonnull
    final AssetType assetType;

    @Nonnull
    final OrderType orderType;

    @CheckForNull
    final EquityQuote equityQuote;

    @CheckForNull
    final OptionQuote optionQuote;

    final double averagePrice;

    /**
     * Stores the arguments without validation. Either quote or both may be null, and parcelling
     * handles that through the presence flags.
     */
    public OrderLeg(@Nonnull String underlyingSymbol, @Nonnull String symbol, @Nonnull OrderAction actionType, double quantity, @Nonnull AssetType assetType, @Nonnull OrderType orderType, @CheckForNull EquityQuote equityQuote, @CheckForNull OptionQuote optionQuote, double averagePrice) {
        this.underlyingSymbol = underlyingSymbol;
        this.symbol = symbol;
        this.actionType = actionType;
        this.quantity = quantity;
        this.assetType = assetType;
        this.orderType = orderType;
        this.equityQuote = equityQuote;
        this.optionQuote = optionQuote;
        this.averagePrice = averagePrice;
    }

    @Nonnull
    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public OrderAction getActionType() {
        return actionType;
    }

    public double getQuantity() {
        return quantity;
    }

    @Nonnull
    public AssetType getAssetType() {
        return assetType;
    }

    @Nonnull
    public OrderType getOrderType() {
        return orderType;
    }

    @CheckForNull
    public EquityQuote getEquityQuote() {
        return equityQuote;
    }

    @CheckForNull
    public OptionQuote getOptionQuote() {
        return optionQuote;
    }

    public double getAveragePrice() {
        return averagePrice;
    }


    @Override
    public String toString() {
        return "OrderLeg{" +
                "underlyingSymbol=" + underlyingSymbol +
                ",symbol=" + symbol +
                ",actionType=" + actionType +
                ",quantity=" + quantity +
                ",assetType=" + assetType +
                ",orderType=" + orderType +
                ",equityQuote=" + equityQuote +
                ",optionQuote=" + optionQuote +
                ",averagePrice=" + averagePrice +
                "}";
    }

    // Parcelable methods
    public static final Creator<OrderLeg> CREATOR = new Creator<OrderLeg>() {
        @Override
        public OrderLeg createFromParcel(Parcel in) {
            // The argument order mirrors writeToParcel. Each ternary reads a quote only when its
            // flag byte is 1. A 0 byte yields null and leaves the following bytes for the next
            // field. An ordinal beyond an enum's values() length throws
            // ArrayIndexOutOfBoundsException.
            return new OrderLeg(
                    in.readString(),
                    in.readString(),
                    OrderAction.values()[in.readInt()],
                    in.readDouble(),
                    AssetType.values()[in.readInt()],
                    OrderType.values()[in.readInt()],
                    (in.readByte() == 1) ? in.<EquityQuote>readParcelable(EquityQuote.class.getClassLoader()) : null,
                    (in.readByte() == 1) ? in.<OptionQuote>readParcelable(OptionQuote.class.getClassLoader()) : null,
                    in.readDouble());
        }

        @Override
        public OrderLeg[] newArray(int size) {
            return new OrderLeg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(underlyingSymbol);
        dest.writeString(symbol);
        // These are ordinals, not names, so adding or reordering OrderAction, AssetType or
        // OrderType constants changes what stored parcels decode to.
        dest.writeInt(actionType.ordinal());
        dest.writeDouble(quantity);
        dest.writeInt(assetType.ordinal());
        dest.writeInt(orderType.ordinal());
        // The flag byte comes first: 1 means a parcelled EquityQuote follows, 0 means nothing
        // does. A leg holding only an option quote therefore writes 0, then 1, then the
        // OptionQuote.
        dest.writeByte((byte) (equityQuote != null ? 1 : 0));
        if (equityQuote != null) {
            dest.writeParcelable(equityQuote, flags);
        }
        dest.writeByte((byte) (optionQuote == null ? 0 : 1));
        if (optionQuote != null) {
            dest.writeParcelable(optionQuote, flags);
        }
        // Written last, after any quotes, to match the final readDouble in createFromParcel.
        dest.writeDouble(averagePrice);
    }
}
