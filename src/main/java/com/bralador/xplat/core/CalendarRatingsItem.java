/*
 * Holds one rating change record: a symbol, a company, a research firm, the change, the new and
 * old ratings, and the update time. writeToParcel writes the six strings in field order, then the
 * date as epoch milliseconds. CREATOR reads the same seven values back in the same order and
 * passes them to the constructor. Neither side tags the values, so the order alone decides which
 * field each value lands in.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

@SuppressWarnings("deprecation")
public final class CalendarRatingsItem implements Parcelable {

    final String symbol;

    final String company;

    final String researchFirm;

    final String ratingChange;

    final String ratingNew;

    final String ratingOld;

    final Date dateUpdated;

    public CalendarRatingsItem(
        @Nonnull String symbol,
        @Nonnull String company,
        @Nonnull String researchFirm,
        @Nonnull String ratingChange,
        @Nonnull String ratingNew,
        @Nonnull String ratingOld,
        @Nonnull Date dateUpdated)
    {
        this.symbol = symbol;
        this.company = company;
        this.researchFirm = researchFirm;
        this.ratingChange = ratingChange;
        this.ratingNew = ratingNew;
        this.ratingOld = ratingOld;
        this.dateUpdated = dateUpdated;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public String getCompany() {
        return company;
    }

    @Nonnull
    public String getResearchFirm() {
        return researchFirm;
    }

    @Nonnull
    public String getRatingChange() {
        return ratingChange;
    }

    @Nonnull
    public String getRatingNew() {
        return ratingNew;
    }

    @Nonnull
    public String getRatingOld() {
        return ratingOld;
    }

    @Nonnull
    public Date getDateUpdated() {
        return dateUpdated;
    }

    @Override
    public String toString() {
        return "CalendarRatingsItem{" +
            "symbol=" + symbol +
            "," + "company=" + company +
            "," + "researchFirm=" + researchFirm +
            "," + "ratingChange=" + ratingChange +
            "," + "ratingNew=" + ratingNew +
            "," + "ratingOld=" + ratingOld +
            "," + "dateUpdated=" + dateUpdated +
        "}";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The six strings share a type, so reordering the writes without matching reorders in
        // createFromParcel would silently swap fields; for example, ratingNew and ratingOld would
        // trade places.
        dest.writeString(this.symbol);
        dest.writeString(this.company);
        dest.writeString(this.researchFirm);
        dest.writeString(this.ratingChange);
        dest.writeString(this.ratingNew);
        dest.writeString(this.ratingOld);
        // The date goes last as getTime milliseconds. A null dateUpdated throws
        // NullPointerException here.
        dest.writeLong(this.dateUpdated.getTime());
    }

    public static final Parcelable.Creator<CalendarRatingsItem> CREATOR = new Creator<CalendarRatingsItem>() {
        @Override
        public CalendarRatingsItem[] newArray(int size) {
            return new CalendarRatingsItem[size];
        }

        @Override
        public CalendarRatingsItem createFromParcel(Parcel source) {
            // Strings are read in the order they were written. A string written as null comes back
            // null from readString, even though the constructor marks it @Nonnull.
            String symbol = source.readString();
            String company = source.readString();
            String researchFirm = source.readString();
            String ratingChange = source.readString();
            String ratingNew = source.readString();
            String ratingOld = source.readString();
            // A new Date is built from the stored long, so it holds the same instant as the
            // written date but is a different object.
            Date dateUpdated = new Date(source.readLong());
            return new CalendarRatingsItem(symbol, company, researchFirm, ratingChange, ratingNew, ratingOld, dateUpdated);
        }
    };
}
