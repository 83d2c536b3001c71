/*
 * Holds the outcome of an earnings request as two nullable parts, an Earnings payload and an
 * ErrorResponse, and carries them across Android Parcels. writeToParcel and
 * CREATOR.createFromParcel must stay in step: each field is a one-byte presence flag, followed by
 * the value only when the flag is 1.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class EarningsResponse implements Parcelable {

    /*package*/ final Earnings earnings;

    /*package*/ final ErrorResponse error;

    public EarningsResponse(
            @CheckForNull Earnings earnings,
            @CheckForNull ErrorResponse error) {
        this.earnings = earnings;
        this.error = error;
    }

    @CheckForNull
    public Earnings getEarnings() {
        return earnings;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "EarningsResponse{"
                + "earnings=" + earnings
                + "," + "error=" + error
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // The flag comes first so the reader knows whether a value follows; with earnings null and
        // an error present, the parcel holds 0, then 1 and the error.
        out.writeByte((byte)((earnings != null) ? 1 : 0));
        if (earnings != null) {
            out.writeParcelable(earnings, flags);
        }
        out.writeByte((byte)((error != null) ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
    }

    public static final Parcelable.Creator<EarningsResponse> CREATOR
            = new Parcelable.Creator<EarningsResponse>() {
        @Override
        public EarningsResponse createFromParcel(Parcel in) {
            // Reads in the same order as writeToParcel; any flag other than 1 yields null without
            // consuming more data.
            final Earnings earnings = (in.readByte() == 1) ? (Earnings)in.readParcelable(Earnings.class.getClassLoader()) : null;
            final ErrorResponse error = (in.readByte() == 1) ? (ErrorResponse)in.readParcelable(ErrorResponse.class.getClassLoader()) : null;
            return new EarningsResponse(earnings, error);
        }

        @Override
        public EarningsResponse[] newArray(int size) {
            return new EarningsResponse[size];
        }
    };
}
