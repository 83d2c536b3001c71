/*
 * Holds the result of fetching one price alert, an optional error and an optional PriceAlert, and
 * moves it across an Android Parcel. Each field is written as a presence byte followed by its
 * value only when non-null. CREATOR reads the fields back in the same order, so the write and read
 * sequences must always match.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class GetPriceAlertResponse implements Parcelable {
    final ErrorResponse error;
    final PriceAlert priceAlert;

    /**
     * Either value may be null; the constructor stores both as given.
     */
    public GetPriceAlertResponse(@CheckForNull ErrorResponse error, @CheckForNull PriceAlert priceAlert) {
        this.error = error;
        this.priceAlert = priceAlert;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public PriceAlert getPriceAlert() {
        return priceAlert;
    }

    @Override
    public String toString() {
        return "GetPriceAlertResponse{"
                + "error=" + error + ","
                + "priceAlert=" + priceAlert
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
          out.writeParcelable(error, flags);
        }
        // Example: both fields set gives byte 1, the error, byte 1, the price alert; both null
        // gives just two zero bytes.
        out.writeByte((byte) (priceAlert == null ? 0 : 1));
        if (priceAlert != null) {
          out.writeParcelable(priceAlert, flags);
        }
    }

    public static final Parcelable.Creator<GetPriceAlertResponse> CREATOR = new Parcelable.Creator<GetPriceAlertResponse>() {
        public GetPriceAlertResponse createFromParcel(Parcel in) {
            ErrorResponse errorResponse = null;
            if (in.readByte() == 1) {
              errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            PriceAlert priceAlert = null;
            // A presence byte other than 1 leaves priceAlert null.
            if (in.readByte() == 1) {
              priceAlert = in.readParcelable(PriceAlert.class.getClassLoader());
            }

            return new GetPriceAlertResponse(errorResponse, priceAlert);
        }

        public GetPriceAlertResponse[] newArray(int size) {
            return new GetPriceAlertResponse[size];
        }
    };
}
