/*
 * Result of creating a price alert, holding an optional error and an optional price alert that are
 * each nullable on their own. writeToParcel emits a one-byte flag for each, error first, and
 * follows a flag with its nested object only when the flag is 1. CREATOR reads the same sequence
 * back and rebuilds the response through the public constructor.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * The CreatePriceAlertResponse returns the PriceAlert object and an error object when
 * applicable.
 */
public final class CreatePriceAlertResponse implements Parcelable {
    final ErrorResponse error;
    final PriceAlert priceAlert;

    public CreatePriceAlertResponse(@CheckForNull ErrorResponse error,
                                    @CheckForNull PriceAlert priceAlert) {
        this.error = error;
        this.priceAlert = priceAlert;
    }

    /**
     * @return object representing the error, if any.
     */
    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    /**
     * @return object representing price alert parameters.
     */
    @CheckForNull
    public PriceAlert getPriceAlert() {
        return priceAlert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Having both objects present is also a valid layout: 1, the error, 1, the price alert.
        out.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
        out.writeByte((byte) (this.priceAlert != null ? 1 : 0));
        if (this.priceAlert != null) {
            out.writeParcelable(this.priceAlert, flags);
        }
    }

    public static final Creator<CreatePriceAlertResponse> CREATOR
            = new Creator<CreatePriceAlertResponse>() {
        @Override
        public CreatePriceAlertResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            PriceAlert priceAlert = null;

            // The error's class loader resolves the class name stored by writeParcelable; a flag
            // other than 1 leaves the value null.
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            if (in.readByte() == 1) {
                priceAlert = in.readParcelable(PriceAlert.class.getClassLoader());
            }

            // The rebuilt response has the same pattern of nulls as the one that was written.
            return new CreatePriceAlertResponse(error, priceAlert);
        }

        @Override
        public CreatePriceAlertResponse[] newArray(int size) {
            return new CreatePriceAlertResponse[size];
        }
    };

    @Override
    public String toString(){
        return "CreatePriceAlertResponse{" +
                "error=" + error +
                ",priceAlert=" + priceAlert +
                "}";
    }
}
