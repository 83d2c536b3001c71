/*
 * Combines a list of earnings items with five counts: beat, met, missed, unreported and total. The
 * parcel holds those five longs in that order, followed by the item list written with writeList.
 * CREATOR reads the longs in the same order and then fills a new ArrayList. All counts are passed
 * in as given, and totalCount is not computed from the other four or from the list in this class.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Earnings
 */
public final class Earnings implements Parcelable {

    /**
     * Beat Estimate Count
     */
    final long beatCount;

    /**
     * Met Estimate Count
     */
    final long metCount;

    /**
     * Missed Estimate Count
     */
    final long missedCount;

    /**
     * Unreported Earnings Count
     */
    final long unreportedCount;

    /**
     * Total Earnings Count
     */
    final long totalCount;

    /**
     * Earnings Item
     */
    final ArrayList<EarningItem> items;

    public Earnings(
            long beatCount, long metCount, long missedCount, long unreportedCount,
            long totalCount, @Nonnull ArrayList<EarningItem> items) {
        this.beatCount = beatCount;
        this.metCount = metCount;
        this.missedCount = missedCount;
        this.unreportedCount = unreportedCount;
        this.totalCount = totalCount;
        // The list reference is stored as passed, and getItems returns that same list.
        this.items = items;
    }

    public long getBeatCount() {
        return beatCount;
    }

    public long getMetCount() {
        return metCount;
    }

    public long getMissedCount() {
        return missedCount;
    }

    public long getUnreportedCount() {
        return unreportedCount;
    }

    public long getTotalCount() {
        return totalCount;
    }

    @Nonnull
    public ArrayList<EarningItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Earnings{" +
                "beatCount=" + beatCount +
                ",metCount=" + metCount +
                ",missedCount=" + missedCount +
                ",unreportedCount=" + unreportedCount +
                ",totalCount=" + totalCount +
                ",items=" + items +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order is beat, met, missed, unreported, total. Because all are longs, a
        // mismatch with the read side would shift values silently rather than fail.
        dest.writeLong(beatCount);
        dest.writeLong(metCount);
        dest.writeLong(missedCount);
        dest.writeLong(unreportedCount);
        dest.writeLong(totalCount);
        // The list goes last, after the fixed-width counts, with each EarningItem tagged by type
        // for readList.
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<Earnings> CREATOR = new Creator<Earnings>() {
        @Override
        public Earnings createFromParcel(Parcel source) {
            // The counts are read in exactly the order written, before the list.
            final long beatCount = source.readLong();
            final long metCount = source.readLong();
            final long missedCount = source.readLong();
            final long unreportedCount = source.readLong();
            final long totalCount = source.readLong();
            final ArrayList<EarningItem> items = new ArrayList<EarningItem>();
            // The EarningItem loader lets readList find that class's CREATOR for each element.
            source.readList(items, EarningItem.class.getClassLoader());
            return new Earnings(beatCount, metCount, missedCount, unreportedCount, totalCount, items);
        }

        @Override
        public Earnings[] newArray(int size) {
            return new Earnings[size];
        }
    };

}
