/*
 * Immutable record of one sector, with a name, a percentage of assets, an as-of date and a super
 * flag, passed between Android components as a Parcelable. All four fields are required, so the
 * parcel carries them in a fixed order with no presence bytes. The date travels as a long count of
 * milliseconds since the epoch.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**A response object representing a single sector.*/
@SuppressWarnings({"unused", "ALL", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class Sector implements Parcelable {

    final String name;
    final double percentAssets;
    // Stored as given, and getAsOfDate returns this same mutable Date instance rather than a copy.
    final Date asOfDate;
    final boolean isSuper;

    @SuppressWarnings({"unchecked", "ALL"})
    public Sector(
            @Nonnull
            String name,
            double percentAssets,
            @Nonnull
            Date asOfDate,
            boolean isSuper
    ) {
        this.name = name;
        this.percentAssets = percentAssets;
        this.asOfDate = asOfDate;
        this.isSuper = isSuper;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    public double getPercentAssets() {
        return percentAssets;
    }

    @Nonnull
    public Date getAsOfDate() {
        return asOfDate;
    }

    public boolean getIsSuper() {
        return isSuper;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("Sector{")
            .append("name=").append(name)
            .append(",percentAssets=").append(percentAssets)
            .append(",asOfDate=").append(asOfDate)
            .append(",isSuper=").append(isSuper)
        .append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeDouble(percentAssets);
        // Needs a non-null asOfDate, as the constructor annotation requires. getTime gives epoch
        // milliseconds, so one second after the epoch is written as 1000.
        out.writeLong(asOfDate.getTime());
        out.writeInt(isSuper ? 1 : 0);
    }

    public static final Creator<Sector> CREATOR = new Creator<Sector>() {
        @Override
        public Sector createFromParcel(Parcel in) {
            String name = in.readString();

            double percentAssets = in.readDouble();

            // Rebuilds the Date from the same millisecond count, so the restored instant equals
            // the one written.
            Date asOfDate = new Date(in.readLong());

            boolean isSuper = in.readByte() != 0;

            return new Sector(
                name,
                percentAssets,
                asOfDate,
                isSuper
            );
        }

        @Override
        public Sector[] newArray(int size) {
            return new Sector[size];
        }
    };
}
