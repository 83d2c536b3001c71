/*
 * Immutable result of saving a trade ticket, holding an optional error and a flag for whether the
 * order was saved, passed between Android components as a Parcelable. When the error is set it is
 * written as a presence byte followed by the nested Parcelable. The CREATOR reads the error first,
 * then the saved flag.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**Object containing the response for saving a tradeticket.*/
@SuppressWarnings({"unused", "ALL", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class SaveTradeResponse implements Parcelable {

    final ErrorResponse error;
    // A primitive boolean, so unlike error it is always present and carries no presence byte.
    final boolean orderSaved;

    @SuppressWarnings({"unchecked", "ALL"})
    public SaveTradeResponse(
            @CheckForNull
            ErrorResponse error,
            boolean orderSaved
    ) {
        this.error = error;
        this.orderSaved = orderSaved;
    }

    
    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    public boolean getOrderSaved() {
        return orderSaved;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("SaveTradeResponse{")
            .append("error=").append(error)
            .append(",orderSaved=").append(orderSaved)
        .append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A flag of 1 comes before a non-null error. A null error writes only 0, and the reader
        // then skips readParcelable.
        out.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }

        out.writeInt(orderSaved ? 1 : 0);
    }

    public static final Creator<SaveTradeResponse> CREATOR = new Creator<SaveTradeResponse>() {
        @Override
        public SaveTradeResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            boolean orderSaved = in.readByte() != 0;

            return new SaveTradeResponse(
                error,
                orderSaved
            );
        }

        @Override
        public SaveTradeResponse[] newArray(int size) {
            return new SaveTradeResponse[size];
        }
    };
}
