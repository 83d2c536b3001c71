/*
 * Describes one rating: a label, an optional date, a report URL with a flag for whether it is a
 * PDF, a scale given as a list of strings, and an integer index. As an Android Parcelable it
 * writes the fields in declaration order, encoding the date as a presence byte plus epoch
 * milliseconds, and CREATOR reads them back in the same order. The constructor stores every
 * argument as given, with no null or range checks.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class Rating implements Parcelable {
    final String label;
    final Date date;
    final String reportUrl;
    final boolean isPdfReport;
    final ArrayList<String> scale;
    /**
     * Stored as given; nothing here checks it against the size of scale.
     */
    final int ratingIndex;

    public Rating(
            @Nonnull String label,
            @CheckForNull Date date,
            @Nonnull String reportUrl,
            boolean isPdfReport,
            @Nonnull ArrayList<String> scale,
            int ratingIndex) {
        // References are kept directly, so the Date and the list stay shared with whoever passed
        // them in.
        this.label = label;
        this.date = date;
        this.reportUrl = reportUrl;
        this.isPdfReport = isPdfReport;
        this.scale = scale;
        this.ratingIndex = ratingIndex;
    }

    @Nonnull
    public String getLabel() {
        return label;
    }

    @CheckForNull
    public Date getDate() {
        return date;
    }

    @Nonnull
    public String getReportUrl() {
        return reportUrl;
    }

    public boolean getIsPdfReport() {
        return isPdfReport;
    }

    @Nonnull
    public ArrayList<String> getScale() {
        return scale;
    }

    public int getRatingIndex() {
        return ratingIndex;
    }

    @Override
    public String toString() {
        return "Rating{" +
                "label=" + label + "," +
                "date=" + date + "," +
                "reportUrl=" + reportUrl + "," +
                "isPdfReport=" + isPdfReport + "," +
                "scale=" + scale + "," +
                "ratingIndex=" + ratingIndex +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(label);
        // A null date writes only byte 0. Otherwise it writes byte 1 and getTime(); for example, a
        // date 1000 ms after the epoch is written as 1 then 1000 and read back as new Date(1000),
        // an equal but separate object.
        out.writeByte((byte) (date != null ? 1 : 0));
        if (date != null) {
            out.writeLong(date.getTime());
        }
        out.writeString(reportUrl);
        out.writeInt(isPdfReport ? 1 : 0);
        // writeList writes the count and then each string with a type tag.
        out.writeList(scale);
        out.writeInt(ratingIndex);
    }

    public static final Parcelable.Creator<Rating> CREATOR =
            new Parcelable.Creator<Rating>() {
                public Rating createFromParcel(Parcel in) {
                    String label = in.readString();
                    Date date = null;
                    // Only a token of exactly 1 is followed by a timestamp; any other value leaves
                    // the date null.
                    Byte nullToken = in.readByte();
                    if (nullToken == 1) {
                        date = new Date(in.readLong());
                    }
                    String reportUrl = in.readString();
                    boolean isPdfReport = in.readByte() != 0;
                    // readList appends into this new, empty list, so the result holds exactly the
                    // strings that were written.
                    ArrayList<String> scale = new ArrayList<>();
                    in.readList(scale, in.getClass().getClassLoader());
                    // Read last, matching its position at the end of writeToParcel.
                    int ratingIndex = in.readInt();

                    return new Rating(label, date, reportUrl, isPdfReport, scale, ratingIndex);
                }

                public Rating[] newArray(int size) {
                    return new Rating[size];
                }
            };
}
