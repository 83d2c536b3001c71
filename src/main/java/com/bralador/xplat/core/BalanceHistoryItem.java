package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * One point of an account's balance history: the balance at a time.
 */
public final class BalanceHistoryItem implements Parcelable {

    /** The time of the balance. */
    @Nonnull
    final Date timestamp;

    /** The balance. */
    final double value;

    public BalanceHistoryItem(@Nonnull Date timestamp, double value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    /** The time of the balance. */
    @Nonnull
    public Date getTimestamp() {
        return this.timestamp;
    }

    /** The balance. */
    public double getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return "BalanceHistoryItem{" +
                "timestamp=" + this.timestamp +
                ",value=" + this.value +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(this.timestamp.getTime());
        parcel.writeDouble(this.value);
    }

    public static final Parcelable.Creator<BalanceHistoryItem> CREATOR = new Parcelable.Creator<BalanceHistoryItem>() {
        @Override
        public BalanceHistoryItem createFromParcel(Parcel parcel) {
            final Date _timestamp = new Date(parcel.readLong());
            final double _value = parcel.readDouble();

            return new BalanceHistoryItem(
                    _timestamp,
                    _value);
        }

        @Override
        public BalanceHistoryItem[] newArray(int size) {
            return new BalanceHistoryItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
