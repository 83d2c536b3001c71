/*
 * Holds the result of a trade order check as fixed values: a TradeOrderRequest, net bid, ask and
 * mid prices, an estimated total, the maxGtd date, a strategy type, a validity flag, three
 * increment values, ticket visibility flags, a list of per-field options, an error message and a
 * realtimeSnapquote flag. The constructor stores its arguments as given, and the getters hand back
 * those same references. The class is a Parcelable, so writeToParcel and the CREATOR's
 * createFromParcel act as a pair. A Parcel carries no field names, so the creator must take fields
 * in exactly the order writeToParcel puts them.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Every field is final, but the Date and ArrayList it points to are not copied, so a change made
 * to them through a getter is also seen by this object.
 */
public final class TradeOrderResponse implements Parcelable {
    final @Nonnull TradeOrderRequest tradeOrderRequest;
    final double netBid;
    final double netAsk;
    final double netMid;
    final double estimatedTotal;
    /**
     * Crosses a Parcel as its millisecond count from getTime, so a Date of 1500 ms comes back as
     * new Date(1500); only the instant survives.
     */
    final @Nonnull Date maxGtd;
    final @Nonnull StrategyType strategyType;
    final boolean isValid;
    final double stopParamIncrementValue;
    final double priceIncrementValue;
    final double activationPriceIncrementValue;
    final @Nonnull TradeTicketVisibilityFields visibility;
    /**
     * writeList and readList keep the element order, so options come back in the order they were
     * written.
     */
    final @Nonnull ArrayList<TradeOrderFieldOptions> orderFieldOptions;
    final @Nonnull String errorMessage;
    final boolean realtimeSnapquote;

    public TradeOrderResponse(@Nonnull TradeOrderRequest tradeOrderRequest,
                              double netBid, double netAsk, double netMid,
                              double estimatedTotal, @Nonnull Date maxGtd,
                              @Nonnull StrategyType strategyType, boolean isValid,
                              double stopParamIncrementValue, double priceIncrementValue,
                              double activationPriceIncrementValue,
                              @Nonnull TradeTicketVisibilityFields visibility,
                              @Nonnull ArrayList<TradeOrderFieldOptions> orderFieldOptions,
                              @Nonnull String errorMessage,
                              boolean realtimeSnapquote) {
        this.tradeOrderRequest = tradeOrderRequest;
        this.netBid = netBid;
        this.netAsk = netAsk;
        this.netMid = netMid;
        this.estimatedTotal = estimatedTotal;
        this.maxGtd = maxGtd;
        this.strategyType = strategyType;
        this.isValid = isValid;
        this.stopParamIncrementValue = stopParamIncrementValue;
        this.priceIncrementValue = priceIncrementValue;
        this.activationPriceIncrementValue = activationPriceIncrementValue;
        this.visibility = visibility;
        this.orderFieldOptions = orderFieldOptions;
        this.errorMessage = errorMessage;
        this.realtimeSnapquote = realtimeSnapquote;
    }

    public @Nonnull TradeOrderRequest getTradeOrderRequest() {
        return this.tradeOrderRequest;
    }

    public double getNetBid() {
        return this.netBid;
    }

    public double getNetAsk() {
        return this.netAsk;
    }

    public double getNetMid() {
        return this.netMid;
    }

    public double getEstimatedTotal() {
        return this.estimatedTotal;
    }

    public @Nonnull Date getMaxGtd() {
        return this.maxGtd;
    }

    public @Nonnull StrategyType getStrategyType() {
        return this.strategyType;
    }

    public boolean getIsValid() {
        return this.isValid;
    }

    public double getStopParamIncrementValue() {
        return this.stopParamIncrementValue;
    }

    public double getPriceIncrementValue() {
        return this.priceIncrementValue;
    }

    public double getActivationPriceIncrementValue() {
        return this.activationPriceIncrementValue;
    }

    public @Nonnull TradeTicketVisibilityFields getVisibility() {
        return this.visibility;
    }

    /**
     * Returns the held list itself, so adding or removing options through it changes what this
     * response later writes to a Parcel.
     */
    public @Nonnull ArrayList<TradeOrderFieldOptions> getOrderFieldOptions() {
        return this.orderFieldOptions;
    }

    public @Nonnull String getErrorMessage() {
        return this.errorMessage;
    }

    public boolean getRealtimeSnapquote() {
        return this.realtimeSnapquote;
    }

    @Override
    public String toString() {
        // Concatenation calls toString on the nested request, visibility object and list, and
        // lists fields in declaration order as name=value pairs.
        return "TradeOrderResponse{" +
                "tradeOrderRequest=" + tradeOrderRequest + "," +
                "netBid=" + netBid + "," +
                "netAsk=" + netAsk + "," +
                "netMid=" + netMid + "," +
                "estimatedTotal=" + estimatedTotal + "," +
                "maxGtd=" + maxGtd + "," +
                "strategyType=" + strategyType + "," +
                "isValid=" + isValid + "," +
                "stopParamIncrementValue=" + stopParamIncrementValue + "," +
                "priceIncrementValue=" + priceIncrementValue + "," +
                "activationPriceIncrementValue=" + activationPriceIncrementValue + "," +
                "visibility=" + visibility + "," +
                "orderFieldOptions=" + orderFieldOptions + "," +
                "errorMessage=" + errorMessage + "," +
                "realtimeSnapquote=" + realtimeSnapquote +
                "}";
    }

    @Override
    public int describeContents() {
        // Returning 0 tells the Parcelable framework the content holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // writeParcelable records the nested object's class so the reading side can rebuild it;
        // flags are passed through unchanged.
        out.writeParcelable(tradeOrderRequest, flags);
        out.writeDouble(netBid);
        out.writeDouble(netAsk);
        out.writeDouble(netMid);
        out.writeDouble(estimatedTotal);
        out.writeLong(maxGtd.getTime());
        // Writes the ordinal rather than the name, so the number depends on StrategyType's
        // declaration order; the third constant is written as 2.
        out.writeInt(strategyType.ordinal());
        // Booleans go out as an int, 1 for true and 0 for false.
        out.writeInt((isValid) ? 1 : 0);
        out.writeDouble(stopParamIncrementValue);
        out.writeDouble(priceIncrementValue);
        out.writeDouble(activationPriceIncrementValue);
        out.writeParcelable(visibility, flags);
        // writeList stores the list size followed by each element.
        out.writeList(orderFieldOptions);
        out.writeString(errorMessage);
        out.writeInt((realtimeSnapquote) ? 1 : 0);
    }

    public static final Parcelable.Creator<TradeOrderResponse> CREATOR = new Parcelable.Creator<TradeOrderResponse>() {
        public TradeOrderResponse createFromParcel(Parcel in) {
            // Passes TradeOrderRequest's class loader so the Parcel can resolve the class written
            // by writeParcelable.
            TradeOrderRequest tradeOrderRequest = in.readParcelable(TradeOrderRequest.class.getClassLoader());
            double netBid = in.readDouble();
            double netAsk = in.readDouble();
            double netMid = in.readDouble();
            double estimatedTotal = in.readDouble();
            Date maxGtd = new Date(in.readLong());
            // Indexes values() with the stored ordinal, so 2 yields the third constant, and any
            // number outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
            StrategyType strategyType = StrategyType.values()[in.readInt()];
            boolean isValid = in.readByte() != 0;
            double stopParamIncrementValue = in.readDouble();
            double priceIncrementValue = in.readDouble();
            double activationPriceIncrementValue = in.readDouble();
            TradeTicketVisibilityFields visibility = in.readParcelable(TradeTicketVisibilityFields.class.getClassLoader());
            // readList appends to the list it is given, so starting from a fresh empty ArrayList
            // leaves exactly the parceled elements, in written order.
            ArrayList<TradeOrderFieldOptions> orderFieldOptions = new ArrayList<TradeOrderFieldOptions>();
            in.readList(orderFieldOptions, TradeOrderFieldOptions.class.getClassLoader());
            String errorMessage = in.readString();
            boolean realtimeSnapquote = in.readByte() != 0;
            // Rebuilds through the public constructor, so parceled data gets the same unchecked
            // storage as direct construction.
            return new TradeOrderResponse(tradeOrderRequest, netBid, netAsk, netMid,
                    estimatedTotal, maxGtd, strategyType, isValid, stopParamIncrementValue,
                    priceIncrementValue, activationPriceIncrementValue, visibility,
                    orderFieldOptions, errorMessage, realtimeSnapquote);
        }

        public TradeOrderResponse[] newArray(int size) {
            // Returns an array of the requested size with every slot null, as Parcelable.Creator
            // requires for reading arrays.
            return new TradeOrderResponse[size];
        }
    };
}
