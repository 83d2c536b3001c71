/*
 * Holds the result of an order edit in final fields: a client-side int id, two long numbers from
 * the server, an edit TIF type string and a nested TradeOrderResponse. Instances move between
 * Android components as Parcelables. writeToParcel flattens the five fields in a fixed order, and
 * CREATOR.createFromParcel reads them back in that same order to build a new object with the same
 * values. toString is for logging and includes the nested response's own string.
 */
package com.bralador.xplat.core;

import javax.annotation.Nonnull;

public final class TradeEditOrderResponse implements android.os.Parcelable {
    final int clientOrderId;

    final long serverOrderId;

    final long orderNumber;

    final String editTifType;

    final TradeOrderResponse tradeOrderResponse;

    public TradeEditOrderResponse(int clientOrderId,
                                  long serverOrderId,
                                  long orderNumber,
                                  @Nonnull String editTifType,
                                  @Nonnull TradeOrderResponse tradeOrderResponse) {

        this.clientOrderId = clientOrderId;
        this.serverOrderId = serverOrderId;
        this.orderNumber = orderNumber;
        this.editTifType = editTifType;
        this.tradeOrderResponse = tradeOrderResponse;
    }

    public int getClientOrderId() {
        return clientOrderId;
    }

    public long getServerOrderId() {
        return serverOrderId;
    }

    public long getOrderNumber() {
        return orderNumber;
    }

    @Nonnull
    public String getEditTifType() {
        return editTifType;
    }

    @Nonnull
    public TradeOrderResponse getTradeOrderResponse() {
        return tradeOrderResponse;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TradeEditOrderResponse{")
                .append("clientOrderId=").append(clientOrderId)
                .append(",serverOrderId=").append(serverOrderId)
                .append(",orderNumber=").append(orderNumber)
                .append(",editTifType=").append(editTifType)
                .append(",tradeOrderResponse=").append(tradeOrderResponse)
                .append('}')
                .toString();
    }

    /**
     * Android looks up this public static field by name when unparceling; newArray lets the
     * framework allocate typed arrays when arrays of this class are parcelled.
     */
    public static final Creator<TradeEditOrderResponse> CREATOR = new Creator<TradeEditOrderResponse>() {
        @Override
        public TradeEditOrderResponse createFromParcel(android.os.Parcel in) {
            int clientOrderId;
            long serverOrderId;
            long orderNumber;
            String editTifType;
            TradeOrderResponse tradeOrderResponse;

            // Reads must follow writeToParcel's order exactly (int, long, long, string,
            // parcelable); swapping the two longs would silently exchange serverOrderId and
            // orderNumber, since both are plain 8-byte values with no tags.
            clientOrderId = in.readInt();
            serverOrderId = in.readLong();
            orderNumber = in.readLong();
            editTifType = in.readString();
            // The class loader of TradeOrderResponse is passed so the nested object's CREATOR can
            // be resolved from the class name that writeParcelable stored ahead of its data.
            tradeOrderResponse = in.readParcelable(TradeOrderResponse.class.getClassLoader());

            return new TradeEditOrderResponse(
                    clientOrderId,
                    serverOrderId,
                    orderNumber,
                    editTifType,
                    tradeOrderResponse);
        }

        @Override
        public TradeEditOrderResponse[] newArray(int size) {
            return new TradeEditOrderResponse[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel holds nothing that needs special handling, such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(clientOrderId);
        dest.writeLong(serverOrderId);
        dest.writeLong(orderNumber);
        dest.writeString(editTifType);
        // The caller's flags are passed through so the nested response is written under the same
        // flags as this object.
        dest.writeParcelable(tradeOrderResponse, flags);
    }

}
