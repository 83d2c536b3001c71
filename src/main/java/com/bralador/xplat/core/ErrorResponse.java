/*
 * Holds an error message and an optional numeric status code, and parcels the code behind a
 * presence flag so that a missing code comes back as null.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class ErrorResponse implements Parcelable {
    final String error;
    final Integer statusCode;

    public ErrorResponse(@Nonnull String error, @CheckForNull Integer statusCode) {
        this.error = error;
        this.statusCode = statusCode;
    }

    @Nonnull
    public String getError() {
        return error;
    }

    @CheckForNull
    public Integer getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "ErrorResponse{" +
                "error" + "=" + error + "," +
                "statusCode" + "=" + statusCode +
        "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@Nonnull Parcel out, int flags) {
        out.writeString(error);
        // A presence byte comes first: 1 means an int follows and 0 means nothing follows. So a
        // code of 404 writes 1 and then 404, while null writes only 0.
        out.writeByte((byte)(null != statusCode ? 1 : 0));
        if (null != statusCode) {
            out.writeInt(statusCode);
        }
    }

    public final static Parcelable.Creator<ErrorResponse> CREATOR = new Parcelable.Creator<ErrorResponse>() {
        @Override
        public ErrorResponse[] newArray(int size) {
            return new ErrorResponse[size];
        }

        @Override
        public ErrorResponse createFromParcel(@Nonnull Parcel in) {
            // Reads the presence byte before the int, matching writeToParcel; the conditional
            // either boxes the int into an Integer or yields null.
            return new ErrorResponse(in.readString(), in.readByte() == 1 ? in.readInt() : null);
        }
    };
}
