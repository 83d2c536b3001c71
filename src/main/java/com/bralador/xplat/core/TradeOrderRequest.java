/*
 * Describes one order to submit: the account, several price fields, order, TIF, instruction and
 * routing codes as strings, a gtdDate, the order legs, and two boolean switches. The constructor
 * stores every argument as given, and the getters return them unchanged, including the same list
 * instance. writeToParcel and CREATOR.createFromParcel work as a pair that must visit the fourteen
 * fields in one shared sequence. The Date is carried as epoch milliseconds, and the leg list is
 * written element by element.
 */
package com.bralador.xplat.core;

import javax.annotation.Nonnull;

public final class TradeOrderRequest implements android.os.Parcelable {
    final boolean lockPrice;

    final String accountId;

    final String accountType;

    final double price;

    final double activationPrice;

    final double tStopDollar;

    /**
     * tStopDollar is a double but tStopPercent is an int, so the percent holds only whole numbers;
     * for example, 2.5 cannot be stored, and the caller must pass 2 or 3.
     */
    final int tStopPercent;

    final String orderType;

    final String tifType;

    final String instructionType;

    final String routingType;

    /**
     * Must be non-null even when unused, because writeToParcel calls getTime() on it and a null
     * throws NullPointerException.
     */
    final java.util.Date gtdDate;

    /**
     * The constructor keeps the caller's list itself, so later changes to that list show up in
     * this request and in whatever gets parcelled.
     */
    final java.util.ArrayList<OrderLeg> orderLegs;

    final boolean realtimeSnapquote;

    public TradeOrderRequest(boolean lockPrice,
                             @Nonnull String accountId,
                             @Nonnull String accountType,
                             double price,
                             double activationPrice,
                             double tStopDollar,
                             int tStopPercent,
                             @Nonnull String orderType,
                             @Nonnull String tifType,
                             @Nonnull String instructionType,
                             @Nonnull String routingType,
                             @Nonnull java.util.Date gtdDate,
                             @Nonnull java.util.ArrayList<OrderLeg> orderLegs,
                             boolean realtimeSnapquote) {

        this.lockPrice = lockPrice;
        this.accountId = accountId;
        this.accountType = accountType;
        this.price = price;
        this.activationPrice = activationPrice;
        this.tStopDollar = tStopDollar;
        this.tStopPercent = tStopPercent;
        this.orderType = orderType;
        this.tifType = tifType;
        this.instructionType = instructionType;
        this.routingType = routingType;
        this.gtdDate = gtdDate;
        this.orderLegs = orderLegs;
        this.realtimeSnapquote = realtimeSnapquote;
    }

    public boolean getLockPrice() {
        return lockPrice;
    }

    @Nonnull
    public String getAccountId() {
        return accountId;
    }

    @Nonnull
    public String getAccountType() {
        return accountType;
    }

    public double getPrice() {
        return price;
    }

    public double getActivationPrice() {
        return activationPrice;
    }

    public double getTStopDollar() {
        return tStopDollar;
    }

    public int getTStopPercent() {
        return tStopPercent;
    }

    @Nonnull
    public String getOrderType() {
        return orderType;
    }

    @Nonnull
    public String getTifType() {
        return tifType;
    }

    @Nonnull
    public String getInstructionType() {
        return instructionType;
    }

    @Nonnull
    public String getRoutingType() {
        return routingType;
    }

    @Nonnull
    public java.util.Date getGtdDate() {
        return gtdDate;
    }

    @Nonnull
    public java.util.ArrayList<OrderLeg> getOrderLegs() {
        // Returns the stored list, not a copy.
        return orderLegs;
    }

    public boolean getRealtimeSnapquote() {
        return realtimeSnapquote;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TradeOrderRequest{")
                .append("lockPrice=").append(lockPrice)
                .append(",accountId=").append(accountId)
                .append(",accountType=").append(accountType)
                .append(",price=").append(price)
                .append(",activationPrice=").append(activationPrice)
                .append(",tStopDollar=").append(tStopDollar)
                .append(",tStopPercent=").append(tStopPercent)
                .append(",orderType=").append(orderType)
                .append(",tifType=").append(tifType)
                .append(",instructionType=").append(instructionType)
                .append(",routingType=").append(routingType)
                .append(",gtdDate=").append(gtdDate)
                .append(",orderLegs=").append(orderLegs)
                .append(",realtimeSnapquote=").append(realtimeSnapquote)
                .append('}')
                .toString();
    }

    /**
     * Android requires this public static CREATOR to rebuild requests from a parcel; newArray
     * backs parcelled arrays of requests.
     */
    public static final Creator<TradeOrderRequest> CREATOR = new Creator<TradeOrderRequest>() {
        @Override
        public TradeOrderRequest createFromParcel(android.os.Parcel in) {
            boolean lockPrice;
            String accountId;
            String accountType;
            double price;
            double activationPrice;
            double tStopDollar;
            int tStopPercent;
            String orderType;
            String tifType;
            String instructionType;
            String routingType;
            java.util.Date gtdDate;
            java.util.ArrayList<OrderLeg> orderLegs;
            boolean realtimeSnapquote;

            lockPrice = in.readByte() != 0;
            // Each read consumes the next value in the stream, so adding or removing a field
            // requires the same change at the same position in writeToParcel.
            accountId = in.readString();
            accountType = in.readString();
            price = in.readDouble();
            activationPrice = in.readDouble();
            tStopDollar = in.readDouble();
            tStopPercent = in.readInt();
            orderType = in.readString();
            tifType = in.readString();
            instructionType = in.readString();
            routingType = in.readString();
            // Turns epoch milliseconds back into a Date; writeToParcel stored gtdDate.getTime() at
            // this position.
            gtdDate = new java.util.Date(in.readLong());
            // readList appends into the list it receives, so a new empty list is supplied here.
            orderLegs = new java.util.ArrayList<>();

            // OrderLeg's class loader lets each element's stored class name be resolved when the
            // legs are read back.
            in.readList(orderLegs, OrderLeg.class.getClassLoader());

            realtimeSnapquote = in.readByte() != 0;

            return new TradeOrderRequest(
                    lockPrice,
                    accountId,
                    accountType,
                    price,
                    activationPrice,
                    tStopDollar,
                    tStopPercent,
                    orderType,
                    tifType,
                    instructionType,
                    routingType,
                    gtdDate,
                    orderLegs,
                    realtimeSnapquote);
        }

        @Override
        public TradeOrderRequest[] newArray(int size) {
            return new TradeOrderRequest[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(lockPrice ? 1 : 0);
        dest.writeString(accountId);
        dest.writeString(accountType);
        dest.writeDouble(price);
        dest.writeDouble(activationPrice);
        dest.writeDouble(tStopDollar);
        dest.writeInt(tStopPercent);
        dest.writeString(orderType);
        dest.writeString(tifType);
        dest.writeString(instructionType);
        dest.writeString(routingType);
        // The Date is sent as a long of epoch milliseconds, which drops any time zone; only the
        // instant survives.
        dest.writeLong(gtdDate.getTime());
        // writeList writes the size and then each OrderLeg through Parcel's generic value writer,
        // so every leg must be a type that writer supports.
        dest.writeList(orderLegs);
        dest.writeInt(realtimeSnapquote ? 1 : 0);
    }

}
