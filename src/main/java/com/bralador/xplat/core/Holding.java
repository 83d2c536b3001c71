/*
 * Describes one security held by a fund, with its name, share of the fund's assets, year-to-date
 * return and the two dates those figures are as of, and moves it through an Android Parcel. Unlike
 * the response types, it writes no presence bytes. All five fields are written unconditionally in
 * constructor order, each Date flattened to its millisecond timestamp, and CREATOR reads them back
 * in that same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

public final class Holding implements Parcelable {
    final String name;
    final double percentAssets;
    final double ytdReturn;
    final Date ytdReturnAsOfDate;
    final Date asOfDate;

    public Holding(@Nonnull String name, double percentAssets, double ytdReturn, @Nonnull Date ytdReturnAsOfDate, @Nonnull Date asOfDate) {
        this.name = name;
        this.percentAssets = percentAssets;
        this.ytdReturn = ytdReturn;
        this.ytdReturnAsOfDate = ytdReturnAsOfDate;
        this.asOfDate = asOfDate;
    }

    /**
     * The security name.
     */
    @Nonnull
    public String getName() {
        return name;
    }

    /**
     * The percentage of fund's assets invested in the security.
     */
    public double getPercentAssets() {
        return percentAssets;
    }

    /**
     * The year to date return for the security.
     */
    public double getYtdReturn() {
        return ytdReturn;
    }

    /**
     * The date the year to date return is as of.
     */
    @Nonnull
    public Date getYtdReturnAsOfDate() {
        return ytdReturnAsOfDate;
    }

    /**
     * The date the reported security holding data is as of.
     */
    @Nonnull
    public Date getAsOfDate() {
        return asOfDate;
    }

    @Override
    public String toString() {
        return "Holding{"
                + "name=" + name + ","
                + "percentAssets=" + percentAssets + ","
                + "ytdReturn=" + ytdReturn + ","
                + "ytdReturnAsOfDate=" + ytdReturnAsOfDate + ","
                + "asOfDate=" + asOfDate
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeDouble(percentAssets);
        out.writeDouble(ytdReturn);
        // Dates travel as epoch milliseconds: a Date of 1000 ms is written as the long 1000 and
        // read back as new Date(1000), an equal but separate object.
        out.writeLong(ytdReturnAsOfDate.getTime());
        out.writeLong(asOfDate.getTime());
    }

    public static final Parcelable.Creator<Holding> CREATOR = new Parcelable.Creator<Holding>() {
        public Holding createFromParcel(Parcel in) {
            // Reads must follow the write order exactly: name, percentAssets, ytdReturn,
            // ytdReturnAsOfDate, asOfDate. Swapping the two double reads would raise no error but
            // would silently exchange the two values.
            String string1 = in.readString();
            double double2 = in.readDouble();
            double double3 = in.readDouble();
            Date date4 = new Date(in.readLong());
            Date date5 = new Date(in.readLong());

            return new Holding(string1,
                    double2,
                    double3,
                    date4,
                    date5);
        }

        public Holding[] newArray(int size) {
            return new Holding[size];
        }
    };
}
