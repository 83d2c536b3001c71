/*
 * Pairs a base Quote with the year's high and low prices and makes the combination Parcelable,
 * writing the nested Quote first and the two doubles after it.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class EquityQuote implements Parcelable {
    final Quote base;
    final double yearHigh;
    final double yearLow;

    public EquityQuote(@Nonnull Quote base, double yearHigh, double yearLow) {
        this.base =  base;
        this.yearHigh =  yearHigh;
        this.yearLow =  yearLow;
    }

    @Nonnull
    public Quote getBase() {
        return base;
    }
    public double getYearHigh() {
        return yearHigh;
    }
    public double getYearLow() {
        return yearLow;
    }

    @Override
    public String toString() {
        return "EquityQuote{" +
                "base" + "=" + base + "," +
                "yearHigh" + "=" + yearHigh + "," +
                "yearLow" + "=" + yearLow +
        "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@Nonnull Parcel out, int flags) {
        // writeParcelable records the Quote's class name before its contents so the reader can
        // find the right creator; flags are passed through to it.
        out.writeParcelable(base, flags);
        out.writeDouble(yearHigh);
        out.writeDouble(yearLow);
    }

    public final static Parcelable.Creator<EquityQuote> CREATOR = new Parcelable.Creator<EquityQuote>() {
        @Override
        public EquityQuote[] newArray(int size) {
            return new EquityQuote[size];
        }

        @Override
        public EquityQuote createFromParcel(@Nonnull Parcel in) {
            // Reads the Quote with Quote's class loader so its CREATOR can be found, then reads
            // the high and the low in the order they were written.
            return new EquityQuote((Quote)in.readParcelable(Quote.class.getClassLoader()), in.readDouble(), in.readDouble());
        }
    };
}
