package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The error that the server gave for a refused check deposit.
 */
public final class CheckDepositError implements Parcelable {

    /** The status of the deposit. */
    @Nonnull
    final String status;

    /** The error message. */
    @CheckForNull
    final String error;

    public CheckDepositError(@Nonnull String status, @CheckForNull String error) {
        this.status = status;
        this.error = error;
    }

    /** The status of the deposit. */
    @Nonnull
    public String getStatus() {
        return this.status;
    }

    /** The error message. */
    @CheckForNull
    public String getError() {
        return this.error;
    }

    @Override
    public String toString() {
        return "CheckDepositError{" +
                "status=" + this.status +
                ",error=" + this.error +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.status);
        parcel.writeByte((byte) ((this.error != null) ? 1 : 0));
        if (this.error != null) {
            parcel.writeString(this.error);
        }
    }

    public static final Parcelable.Creator<CheckDepositError> CREATOR = new Parcelable.Creator<CheckDepositError>() {
        @Override
        public CheckDepositError createFromParcel(Parcel parcel) {
            final String _status = parcel.readString();
            String _error = null;
            if (parcel.readByte() == 1) {
                _error = parcel.readString();
            }

            return new CheckDepositError(
                    _status,
                    _error);
        }

        @Override
        public CheckDepositError[] newArray(int size) {
            return new CheckDepositError[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
