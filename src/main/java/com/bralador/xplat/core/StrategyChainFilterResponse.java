/*
 * Holds the strike intervals and expiration-month entries that can be used to filter a strategy
 * chain, or an error, and parcels them so they can pass between Android components. All three
 * fields may be null independently. Each is written behind a one-byte presence flag, and
 * createFromParcel reads the flags and values back in exactly the write order: error, strike
 * intervals, expiration dates.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * Wraps the available strike intervals and expiration dates, or an error.
 */
public final class StrategyChainFilterResponse implements Parcelable {

    final ErrorResponse error;
    final ArrayList<Double> strikeIntervals;
    final ArrayList<OptionSeriesMonthInfo> expirationDates;

    /**
     * The caller's lists are kept by reference. No field is checked, so a response may carry an
     * error and data together, or neither.
     */
    public StrategyChainFilterResponse(
        @CheckForNull ErrorResponse error,
        @CheckForNull ArrayList<Double> strikeIntervals,
        @CheckForNull ArrayList<OptionSeriesMonthInfo> expirationDates
    ) {
        this.error = error;
        this.strikeIntervals = strikeIntervals;
        this.expirationDates = expirationDates;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }
    @CheckForNull
    public ArrayList<Double> getStrikeIntervals() {
        return strikeIntervals;
    }
    @CheckForNull
    public ArrayList<OptionSeriesMonthInfo> getExpirationDates() {
        return expirationDates;
    }

    @Override
    public String toString() {
        return "StrategyChainFilterResponse{"
            + "error=" + error
            + ",strikeIntervals=" + strikeIntervals
            + ",expirationDates=" + expirationDates
            + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            parcel.writeParcelable(error, flags);
        }
        // Both forms of the flag expression write 1 for a present value and 0 for null. The reader
        // tests only for 1.
        parcel.writeByte((byte) (strikeIntervals != null ? 1 : 0));
        if (strikeIntervals != null) {
            // writeList tags each boxed Double with its type, so the values come back as Double
            // objects without any custom class loader.
            parcel.writeList(strikeIntervals);
        }
        parcel.writeByte((byte) (expirationDates == null ? 0 : 1));
        if (expirationDates != null) {
            parcel.writeList(expirationDates);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StrategyChainFilterResponse> CREATOR = new Creator<StrategyChainFilterResponse>() {
        @SuppressWarnings("unchecked")
        @Override
        public StrategyChainFilterResponse createFromParcel(Parcel parcel) {
            ErrorResponse tmpError = parcel.readByte() == 1 ? (ErrorResponse) parcel.readParcelable(ErrorResponse.class.getClassLoader()) : null;
            ArrayList<Double> tmpStrikeIntervals = parcel.readByte() == 1 ? new ArrayList<Double>() : null;
            if (tmpStrikeIntervals != null) {
                // An empty list written with flag 1 comes back as an empty list rather than null,
                // so empty and absent stay distinct.
                parcel.readList(tmpStrikeIntervals, parcel.getClass().getClassLoader());
            }
            ArrayList<OptionSeriesMonthInfo> tmpExpirationDates = parcel.readByte() == 1 ? new ArrayList<OptionSeriesMonthInfo>() : null;
            if (tmpExpirationDates != null) {
                // OptionSeriesMonthInfo's class loader is needed here so the CREATOR of each
                // element can be found.
                parcel.readList(tmpExpirationDates, OptionSeriesMonthInfo.class.getClassLoader());
            }
            return new StrategyChainFilterResponse(
                tmpError,
                tmpStrikeIntervals,
                tmpExpirationDates
            );
        }

        @Override
        public StrategyChainFilterResponse[] newArray(int size) {
            return new StrategyChainFilterResponse[size];
        }
    };

}
