/*
 * Pairs a total deposit count with a list of CheckDeposit entries and parcels both: the count as a
 * long, then the list through Parcel's generic list writer. totalCount is kept apart from the
 * list, and nothing here ties it to deposits.size().
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class CheckHistory
        implements Parcelable {
    public CheckHistory(
            final long totalCount,
            @Nonnull
            final ArrayList<CheckDeposit> deposits) {
        super();

        this.totalCount = totalCount;
        this.deposits = deposits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeLong(this.totalCount);
        out.writeList(this.deposits);
    }

    public static final Creator<CheckHistory> CREATOR = new Creator<CheckHistory>() {
        @Override
        public CheckHistory createFromParcel(final Parcel in) {
            final long totalCount = in.readLong();
            // A fresh list is filled by readList, using CheckDeposit's class loader so its
            // elements can be recreated; a parcelled empty list yields an empty, non-null list.
            final ArrayList<CheckDeposit> deposits = new ArrayList<>();
            in.readList(deposits, CheckDeposit.class.getClassLoader());

            return new CheckHistory(totalCount, deposits);
        }

        public CheckHistory[] newArray(final int size) {
            return new CheckHistory[size];
        }
    };

    final long totalCount;

    @Nonnull
    final ArrayList<CheckDeposit> deposits;

    public long getTotalCount() {
        return this.totalCount;
    }

    @Nonnull
    public ArrayList<CheckDeposit> getDeposits() {
        return this.deposits;
    }

    @Override
    public String toString() {
        return "CheckHistory{totalCount=" + this.totalCount + ",deposits=" + this.deposits + "}";
    }
}
