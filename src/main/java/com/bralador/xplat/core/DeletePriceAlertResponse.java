/*
 * Reports the outcome of deleting one price alert as an optional ErrorResponse and the alert id it
 * concerns, either of which may be null. The parcel layout is flag byte, optional error, flag
 * byte, optional id, and CREATOR reads it back in exactly that order. Reordering either side would
 * make the reader treat the id's flag byte as part of the error. Instances also travel inside
 * DeleteMultipleAlertsResponse lists.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * Delete Price Alert Result Object
 */
public final class DeletePriceAlertResponse implements Parcelable {

    /**
     * Status object to provide information about failures
     */
    final ErrorResponse error;

    /**
     * Original Price Alert ID
     */
    final String priceAlertId;

    public DeletePriceAlertResponse(
            @CheckForNull ErrorResponse error, @CheckForNull String priceAlertId) {
        this.error = error;
        this.priceAlertId = priceAlertId;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public String getPriceAlertId() {
        return priceAlertId;
    }

    @Override
    public String toString() {
        return "DeletePriceAlertResponse{" +
                "error=" + error +
                ",priceAlertId=" + priceAlertId +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
        // The second presence flag comes after the error block, so the reader sees it only once
        // any error has been consumed. For example, a null error with id "a1" writes 0, then 1,
        // then the string.
        dest.writeByte((byte) (priceAlertId != null ? 1 : 0));
        if (priceAlertId != null) {
            dest.writeString(priceAlertId);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<DeletePriceAlertResponse> CREATOR = new Creator<DeletePriceAlertResponse>() {
        @Override
        public DeletePriceAlertResponse createFromParcel(Parcel source) {
            final ErrorResponse error = source.readByte() == 1 ? source.<ErrorResponse>readParcelable(ErrorResponse.class.getClassLoader()) : null;
            // This must run after the error line to match the write order, and a 0 flag leaves
            // priceAlertId null instead of reading a string.
            final String priceAlertId = source.readByte() == 1 ? source.readString() : null;
            return new DeletePriceAlertResponse(error, priceAlertId);
        }

        @Override
        public DeletePriceAlertResponse[] newArray(int size) {
            return new DeletePriceAlertResponse[size];
        }
    };

}
