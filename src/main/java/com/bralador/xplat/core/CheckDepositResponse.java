/*
 * Immutable holder of a check-deposit reply that can carry a general error, a deposit-specific
 * error and a status URL, any of which may be null. It crosses process boundaries as an Android
 * Parcelable. writeToParcel writes each field behind a one-byte presence flag, and
 * CREATOR.createFromParcel reads the same three flag/value pairs in the same order to rebuild it.
 * The read order must match the write order exactly, because a Parcel carries no field names.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class CheckDepositResponse
        implements Parcelable {
    public CheckDepositResponse(
            @CheckForNull
            final ErrorResponse error,
            @CheckForNull
            final CheckDepositError checkDepositError,
            @CheckForNull
            final String statusUrl) {
        super();

        this.error = error;
        this.checkDepositError = checkDepositError;
        this.statusUrl = statusUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // A flag of 1 comes before each present field, and an absent field is written as a lone 0;
        // a response with only statusUrl set writes 0, 0, 1 and then the string.
        out.writeByte((byte) ((this.error != null) ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
        out.writeByte((byte) ((this.checkDepositError != null) ? 1 : 0));
        if (this.checkDepositError != null) {
            out.writeParcelable(this.checkDepositError, flags);
        }
        out.writeByte((byte) ((this.statusUrl != null) ? 1 : 0));
        if (this.statusUrl != null) {
            out.writeString(this.statusUrl);
        }
    }

    public static final Creator<CheckDepositResponse> CREATOR = new Creator<CheckDepositResponse>() {
        @Override
        public CheckDepositResponse createFromParcel(final Parcel in) {
            ErrorResponse error = null;
            // Only a flag of exactly 1 triggers a read; any other value leaves the field null and
            // consumes nothing further from the parcel.
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            CheckDepositError checkDepositError = null;
            if (in.readByte() == 1) {
                checkDepositError = in.readParcelable(CheckDepositError.class.getClassLoader());
            }

            String statusUrl = null;
            if (in.readByte() == 1) {
                statusUrl = in.readString();
            }

            return new CheckDepositResponse(error, checkDepositError, statusUrl);
        }

        public CheckDepositResponse[] newArray(final int size) {
            return new CheckDepositResponse[size];
        }
    };

    @CheckForNull
    final ErrorResponse error;

    @CheckForNull
    final CheckDepositError checkDepositError;

    @CheckForNull
    final String statusUrl;

    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    @CheckForNull
    public CheckDepositError getCheckDepositError() {
        return this.checkDepositError;
    }

    @CheckForNull
    public String getStatusUrl() {
        return this.statusUrl;
    }

    @Override
    public String toString() {
        return "CheckDepositResponse{error=" + this.error + ",checkDepositError=" + this.checkDepositError + ",statusUrl=" + this.statusUrl + "}";
    }
}
