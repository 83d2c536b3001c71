/*
 * Combines a list of dividend items with four counts, covering ETFs, stocks, and the
 * greater-than-three and less-or-equal-three groups. The parcel holds the four longs followed by
 * the item list written with writeList. CREATOR reads the longs in the same order and then fills a
 * new ArrayList. The counts are passed in rather than derived from items in this class.
 * DividendResponse carries instances of it as its payload.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Dividends
 */
public final class Dividends implements Parcelable {

    /**
     * ETFs Count
     */
    final long etfsCount;

    /**
     * Stocks Count
     */
    final long stocksCount;

    /**
     * Greater Than Three Count
     */
    final long gtrThreeCount;

    /**
     * Less Than Or Equal To Three Count
     */
    final long leqThreeCount;

    /**
     * Dividends Item
     */
    final ArrayList<DividendItem> items;

    public Dividends(
            long etfsCount, long stocksCount, long gtrThreeCount, long leqThreeCount,
            @Nonnull ArrayList<DividendItem> items) {
        this.etfsCount = etfsCount;
        this.stocksCount = stocksCount;
        this.gtrThreeCount = gtrThreeCount;
        this.leqThreeCount = leqThreeCount;
        // The list reference is kept as passed, and getItems returns that same list.
        this.items = items;
    }

    public long getEtfsCount() {
        return etfsCount;
    }

    public long getStocksCount() {
        return stocksCount;
    }

    public long getGtrThreeCount() {
        return gtrThreeCount;
    }

    public long getLeqThreeCount() {
        return leqThreeCount;
    }

    @Nonnull
    public ArrayList<DividendItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Dividends{" +
                "etfsCount=" + etfsCount +
                ",stocksCount=" + stocksCount +
                ",gtrThreeCount=" + gtrThreeCount +
                ",leqThreeCount=" + leqThreeCount +
                ",items=" + items +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(etfsCount);
        dest.writeLong(stocksCount);
        dest.writeLong(gtrThreeCount);
        dest.writeLong(leqThreeCount);
        // writeList records each DividendItem along with its type so that readList can rebuild it.
        dest.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<Dividends> CREATOR = new Creator<Dividends>() {
        @Override
        public Dividends createFromParcel(Parcel source) {
            // The counts are read in write order: ETFs, stocks, greater-than-three, then
            // less-or-equal-three. All four are longs, so swapping two on one side would exchange
            // their values without any error.
            final long etfsCount = source.readLong();
            final long stocksCount = source.readLong();
            final long gtrThreeCount = source.readLong();
            final long leqThreeCount = source.readLong();
            // The counts must be consumed before the list, because writeToParcel writes the list
            // last.
            final ArrayList<DividendItem> items = new ArrayList<DividendItem>();
            source.readList(items, Dividends.class.getClassLoader());
            return new Dividends(etfsCount, stocksCount, gtrThreeCount, leqThreeCount, items);
        }

        @Override
        public Dividends[] newArray(int size) {
            return new Dividends[size];
        }
    };

}
