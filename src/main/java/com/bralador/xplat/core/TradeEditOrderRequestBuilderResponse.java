/*
 * Immutable result of building an order-edit request, holding an optional error and an optional
 * TradeEditOrderResponse, with Android Parcel support. Each field is preceded by a presence byte,
 * so any of the four null and non-null combinations is restored as written. CREATOR must read the
 * two markers and values in the same order writeToParcel writes them.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class TradeEditOrderRequestBuilderResponse implements Parcelable {
    final @CheckForNull ErrorResponse error;
    final @CheckForNull TradeEditOrderResponse tradeEditOrderResponse;

    public TradeEditOrderRequestBuilderResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull TradeEditOrderResponse tradeEditOrderResponse) {
        this.error = error;
        this.tradeEditOrderResponse = tradeEditOrderResponse;
    }

    public @CheckForNull ErrorResponse getError() { return error; }

    /**
     * May be null even when getError is null, since the two fields are set independently.
     */
    public @CheckForNull TradeEditOrderResponse getTradeEditOrderResponse() { return tradeEditOrderResponse; }

    @Override
    public String toString() {
        return "TradeEditOrderRequestBuilderResponse{"
                + "error=" + error
                + ",tradeEditOrderResponse=" + tradeEditOrderResponse
                + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Marker for error. With error present and the edit response null, the bytes are 1, the
        // ErrorResponse, and then 0.
        out.writeByte((byte)(error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        // The second marker is always written, even when the first was 0, so the reader can rely
        // on reading two markers.
        out.writeByte((byte)(tradeEditOrderResponse == null ? 0 : 1));
        if (tradeEditOrderResponse != null) {
            out.writeParcelable(tradeEditOrderResponse, flags);
        }
    }

    public static final Parcelable.Creator<TradeEditOrderRequestBuilderResponse> CREATOR =
            new Parcelable.Creator<TradeEditOrderRequestBuilderResponse>() {
        @Override
        public TradeEditOrderRequestBuilderResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            TradeEditOrderResponse tradeEditOrderResponse = null;
            // Only a byte equal to 1 counts as present, so 0 leaves tradeEditOrderResponse null.
            // Its class loader resolves the recorded class name.
            if (in.readByte() == 1) {
                tradeEditOrderResponse = in.readParcelable(TradeEditOrderResponse.class.getClassLoader());
            }
            return new TradeEditOrderRequestBuilderResponse(error, tradeEditOrderResponse);
        }

        @Override
        public TradeEditOrderRequestBuilderResponse[] newArray(int size) {
            return new TradeEditOrderRequestBuilderResponse[size];
        }
    };
}
