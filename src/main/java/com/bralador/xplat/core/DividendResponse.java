/*
 * Wraps the result of a dividend request as an optional Dividends payload and an optional
 * ErrorResponse, and is the value handed to DividendCallback.callback. The two fields may be null
 * independently, and nothing here requires either one to be set. Parceling writes a flag and
 * payload for dividends, then a flag and payload for error, and CREATOR mirrors that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * Dividend Result Object
 */
public final class DividendResponse implements Parcelable {

    /**
     * Dividends Object
     */
    final Dividends dividends;

    /**
     * Status Object to provide information about failures
     */
    final ErrorResponse error;

    public DividendResponse(
            @CheckForNull Dividends dividends, @CheckForNull ErrorResponse error) {
        this.dividends = dividends;
        this.error = error;
    }

    @CheckForNull
    public Dividends getDividends() {
        return dividends;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "DividendResponse{" +
                "dividends=" + dividends +
                ",error=" + error +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The flag goes before the payload so that a null value survives the round trip. For
        // example, dividends present with no error gives 1, the Dividends data, then 0.
        dest.writeByte((byte) (dividends != null ? 1 : 0));
        if (dividends != null) {
            dest.writeParcelable(dividends, flags);
        }
        dest.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<DividendResponse> CREATOR = new Creator<DividendResponse>() {
        @Override
        public DividendResponse createFromParcel(Parcel source) {
            // Dividends is read before error because it was written first, and each class's own
            // loader locates its CREATOR.
            final Dividends dividends = source.readByte() == 1 ? source.<Dividends>readParcelable(Dividends.class.getClassLoader()) : null;
            final ErrorResponse error = source.readByte() == 1 ? source.<ErrorResponse>readParcelable(ErrorResponse.class.getClassLoader()) : null;
            return new DividendResponse(dividends, error);
        }

        @Override
        public DividendResponse[] newArray(int size) {
            return new DividendResponse[size];
        }
    };

}
