/*
 * Summarizes calendar rating events as four counts, for downgrades, upgrades, initiated and total,
 * plus the list of individual rating items, and parcels them. writeToParcel writes the counts as
 * longs in that order and then the list. createFromParcel reads them back in the same order into a
 * fresh ArrayList. The counts are stored exactly as given. Nothing checks that totalCount matches
 * the other three counts or items.size().
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

@SuppressWarnings("deprecation")
public final class CalendarRatings implements Parcelable {

    final long downgradesCount;

    final long upgradesCount;

    final long initiatedCount;

    final long totalCount;

    final ArrayList<CalendarRatingsItem> items;

    public CalendarRatings(
        long downgradesCount,
        long upgradesCount,
        long initiatedCount,
        long totalCount,
        @Nonnull ArrayList<CalendarRatingsItem> items)
    {
        this.downgradesCount = downgradesCount;
        this.upgradesCount = upgradesCount;
        this.initiatedCount = initiatedCount;
        this.totalCount = totalCount;
        this.items = items;
    }

    public long getDowngradesCount() {
        return downgradesCount;
    }

    public long getUpgradesCount() {
        return upgradesCount;
    }

    public long getInitiatedCount() {
        return initiatedCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    @Nonnull
    public ArrayList<CalendarRatingsItem> getItems() {
        // This returns the stored list itself, so a caller that changes it changes this object's
        // items too.
        return items;
    }

    @Override
    public String toString() {
        return "CalendarRatings{" +
            "downgradesCount=" + downgradesCount +
            "," + "upgradesCount=" + upgradesCount +
            "," + "initiatedCount=" + initiatedCount +
            "," + "totalCount=" + totalCount +
            "," + "items=" + items +
        "}";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.downgradesCount);
        dest.writeLong(this.upgradesCount);
        dest.writeLong(this.initiatedCount);
        dest.writeLong(this.totalCount);
        // The list comes after all four counts. createFromParcel must read the counts first, or
        // the longs would be taken from list data.
        dest.writeList(this.items);
    }

    public static final Parcelable.Creator<CalendarRatings> CREATOR = new Creator<CalendarRatings>() {
        @Override
        public CalendarRatings[] newArray(int size) {
            return new CalendarRatings[size];
        }

        @Override
        public CalendarRatings createFromParcel(Parcel source) {
            long downgradesCount = source.readLong();
            long upgradesCount = source.readLong();
            long initiatedCount = source.readLong();
            long totalCount = source.readLong();
            // readList appends into the list it is given, so an empty ArrayList is created first.
            // The CalendarRatingsItem class loader lets the Parcel rebuild each element as that
            // type.
            ArrayList<CalendarRatingsItem> items = new ArrayList<CalendarRatingsItem>();
            source.readList(items, CalendarRatingsItem.class.getClassLoader());
            return new CalendarRatings(downgradesCount, upgradesCount, initiatedCount, totalCount, items);
        }
    };
}
