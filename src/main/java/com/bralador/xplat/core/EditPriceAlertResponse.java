/*
 * Reports the result of editing a price alert: an optional error, the optional new PriceAlert and
 * an optional originalPriceAlertId string. All three fields cross an Android Parcel as a presence
 * byte followed by the value, in the order error, priceAlert, originalPriceAlertId, and the reader
 * must repeat that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * <ul>
 * <li>Error: Set to Null if the call is successful, and set to Error Object if the call has failed.</li>
 * <li>PriceAlert: New price alert that has been created.</li>
 * <li>originalPriceAlertId: ID of the original price alert that has been edited.</li>
 * </ul>
 */
public final class EditPriceAlertResponse implements Parcelable {

    /*package*/ final ErrorResponse error;

    /*package*/ final PriceAlert priceAlert;

    /*package*/ final String originalPriceAlertId;

    /**
     * Stores all three references as given; no combination is rejected, so error and priceAlert
     * may both be present or both be absent.
     */
    public EditPriceAlertResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull PriceAlert priceAlert,
            @CheckForNull String originalPriceAlertId) {
        this.error = error;
        this.priceAlert = priceAlert;
        this.originalPriceAlertId = originalPriceAlertId;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public PriceAlert getPriceAlert() {
        return priceAlert;
    }

    @CheckForNull
    public String getOriginalPriceAlertId() {
        return originalPriceAlertId;
    }

    @Override
    public String toString() {
        return "EditPriceAlertResponse{"
                + "error=" + error
                + "," + "priceAlert=" + priceAlert
                + "," + "originalPriceAlertId=" + originalPriceAlertId
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte)((error != null) ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        out.writeByte((byte)((priceAlert != null) ? 1 : 0));
        if (priceAlert != null) {
            out.writeParcelable(priceAlert, flags);
        }
        // The id gets its own presence flag: a null id writes just 0, while an empty id writes 1
        // followed by the empty string.
        out.writeByte((byte)((originalPriceAlertId != null) ? 1 : 0));
        if (originalPriceAlertId != null) {
            out.writeString(originalPriceAlertId);
        }
    }

    public static final Parcelable.Creator<EditPriceAlertResponse> CREATOR
            = new Parcelable.Creator<EditPriceAlertResponse>() {
        @Override
        public EditPriceAlertResponse createFromParcel(Parcel in) {
            // Three flags are read in write order; for example, the sequence 0, 1, alert, 1, id
            // gives a null error with both the alert and its original id set.
            final ErrorResponse error = (in.readByte() == 1) ? (ErrorResponse)in.readParcelable(ErrorResponse.class.getClassLoader()) : null;
            final PriceAlert priceAlert = (in.readByte() == 1) ? (PriceAlert)in.readParcelable(PriceAlert.class.getClassLoader()) : null;
            final String originalPriceAlertId = (in.readByte() == 1) ? in.readString() : null;
            return new EditPriceAlertResponse(error, priceAlert, originalPriceAlertId);
        }

        @Override
        public EditPriceAlertResponse[] newArray(int size) {
            return new EditPriceAlertResponse[size];
        }
    };
}
