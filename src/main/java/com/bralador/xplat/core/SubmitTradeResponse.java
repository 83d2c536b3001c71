/*
 * Immutable result of a trade submission, holding an optional error and an optional order id, that
 * can be written to an Android Parcel and rebuilt from one. Each nullable field is written as a
 * presence byte followed by its value only when present, and CREATOR reads the same bytes in the
 * same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class SubmitTradeResponse implements Parcelable {
    final @CheckForNull ErrorResponse error;
    final @CheckForNull String orderId;

    public SubmitTradeResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull String orderId) {
        this.error = error;
        this.orderId = orderId;
    }

    public @CheckForNull ErrorResponse getError() { return error; }

    public @CheckForNull String getOrderId() { return orderId; }

    @Override
    public String toString() {
        return "SubmitTradeResponse{"
                + "error=" + error
                + ",orderId=" + orderId
                + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Presence marker. With error null, only a 0 is written, so the next byte in the parcel is
        // orderId's marker.
        out.writeByte((byte)(error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        out.writeByte((byte)(orderId == null ? 0 : 1));
        if (orderId != null) {
            out.writeString(orderId);
        }
    }

    /**
     * Reads must mirror writeToParcel field for field. A field added in one place and not the
     * other would shift every later read.
     */
    public static final Parcelable.Creator<SubmitTradeResponse> CREATOR =
            new Parcelable.Creator<SubmitTradeResponse>() {
        @Override
        public SubmitTradeResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                // ErrorResponse's class loader lets readParcelable resolve the class name recorded
                // by writeParcelable.
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            String orderId = null;
            if (in.readByte() == 1) {
                orderId = in.readString();
            }
            return new SubmitTradeResponse(error, orderId);
        }

        @Override
        public SubmitTradeResponse[] newArray(int size) {
            return new SubmitTradeResponse[size];
        }
    };
}
