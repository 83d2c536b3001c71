/*
 * Immutable request to edit an existing order: client and server order ids, an order number, an
 * edit time-in-force string and the nested TradeOrderRequest, with Android Parcel support. All
 * fields are required, so there are no presence bytes. createFromParcel reads the primitives, the
 * string and the nested parcelable in exactly the order writeToParcel writes them.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class TradeEditOrderRequest implements Parcelable {
    /**
     * clientOrderId is an int, while serverOrderId and orderNumber are longs. The reader must use
     * readInt and then readLong twice to stay aligned.
     */
    final int clientOrderId;
    final long serverOrderId;
    final long orderNumber;
    final @Nonnull String editTifType;
    final @Nonnull TradeOrderRequest tradeOrderRequest;

    public TradeEditOrderRequest(
            int clientOrderId,
            long serverOrderId,
            long orderNumber,
            @Nonnull String editTifType,
            @Nonnull TradeOrderRequest tradeOrderRequest) {
        this.clientOrderId = clientOrderId;
        this.serverOrderId = serverOrderId;
        this.orderNumber = orderNumber;
        this.editTifType = editTifType;
        // The nested request is stored by reference with no null check, despite @Nonnull.
        this.tradeOrderRequest = tradeOrderRequest;
    }

    public int getClientOrderId() { return clientOrderId; }

    public long getServerOrderId() { return serverOrderId; }

    public long getOrderNumber() { return orderNumber; }

    public @Nonnull String getEditTifType() { return editTifType; }

    public @Nonnull TradeOrderRequest getTradeOrderRequest() { return tradeOrderRequest; }

    @Override
    public String toString() {
        return "TradeEditOrderRequest{"
                + "clientOrderId=" + clientOrderId
                + ",serverOrderId=" + serverOrderId
                + ",orderNumber=" + orderNumber
                + ",editTifType=" + editTifType
                + ",tradeOrderRequest=" + tradeOrderRequest
                + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeInt(clientOrderId);
        out.writeLong(serverOrderId);
        out.writeLong(orderNumber);
        out.writeString(editTifType);
        // writeParcelable records the nested object's class name, which is why createFromParcel
        // passes TradeOrderRequest's class loader.
        out.writeParcelable(tradeOrderRequest, flags);
    }

    public static final Parcelable.Creator<TradeEditOrderRequest> CREATOR =
            new Parcelable.Creator<TradeEditOrderRequest>() {
        @Override
        public TradeEditOrderRequest createFromParcel(Parcel in) {
            int clientOrderId = in.readInt();
            long serverOrderId = in.readLong();
            long orderNumber = in.readLong();
            // editTifType is read without a marker, matching the unconditional writeString above.
            String editTifType = in.readString();
            TradeOrderRequest tradeOrderRequest = in.readParcelable(TradeOrderRequest.class.getClassLoader());
            return new TradeEditOrderRequest(clientOrderId, serverOrderId, orderNumber, editTifType, tradeOrderRequest);
        }

        @Override
        public TradeEditOrderRequest[] newArray(int size) {
            return new TradeEditOrderRequest[size];
        }
    };
}
