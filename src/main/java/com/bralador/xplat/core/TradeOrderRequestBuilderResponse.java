/*
 * Result of building an order request, carrying an ErrorResponse and a TradeOrderResponse, either
 * or both of which may be null. When parcelling, each field is prefixed with a presence byte, 1
 * for present and 0 for null, and its value is written only when present. createFromParcel mirrors
 * this, reading a value only after a byte of 1, so both null and set fields survive the round
 * trip.
 */
package com.bralador.xplat.core;

import javax.annotation.CheckForNull;

public final class TradeOrderRequestBuilderResponse implements android.os.Parcelable {
    final ErrorResponse error;

    final TradeOrderResponse tradeOrderResponse;

    public TradeOrderRequestBuilderResponse(@CheckForNull ErrorResponse error,
                                            @CheckForNull TradeOrderResponse tradeOrderResponse) {

        this.error = error;
        this.tradeOrderResponse = tradeOrderResponse;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public TradeOrderResponse getTradeOrderResponse() {
        return tradeOrderResponse;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TradeOrderRequestBuilderResponse{")
                .append("error=").append(error)
                .append(",tradeOrderResponse=").append(tradeOrderResponse)
                .append('}')
                .toString();
    }

    public static final Creator<TradeOrderRequestBuilderResponse> CREATOR = new Creator<TradeOrderRequestBuilderResponse>() {
        @Override
        public TradeOrderRequestBuilderResponse createFromParcel(android.os.Parcel in) {
            ErrorResponse error;
            TradeOrderResponse tradeOrderResponse;

            byte flag0 = in.readByte();
            // A byte other than 1 yields null without reading further, so the next byte read is
            // the second field's flag.
            error = flag0 == 1 ? (ErrorResponse) in.readParcelable(ErrorResponse.class.getClassLoader()) : null;

            byte flag1 = in.readByte();
            // The class loader of TradeOrderResponse lets the class name stored by writeParcelable
            // resolve to that type's CREATOR.
            tradeOrderResponse = flag1 == 1 ? (TradeOrderResponse) in.readParcelable(TradeOrderResponse.class.getClassLoader()) : null;

            return new TradeOrderRequestBuilderResponse(
                    error,
                    tradeOrderResponse);
        }

        @Override
        public TradeOrderRequestBuilderResponse[] newArray(int size) {
            return new TradeOrderRequestBuilderResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // The flag is written for null fields too; for example, a null error with a response
        // present gives byte 0, then byte 1, then the response's data.
        dest.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }

        dest.writeByte((byte) (tradeOrderResponse == null ? 0 : 1));
        if (tradeOrderResponse != null) {
            dest.writeParcelable(tradeOrderResponse, flags);
        }

    }

}
