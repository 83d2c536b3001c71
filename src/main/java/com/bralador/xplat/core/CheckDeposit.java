package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * One deposited check of the check history.
 */
public final class CheckDeposit implements Parcelable {

    /** When the deposit was made, as a timestamp string. */
    @Nonnull
    final String insertTime;

    /** The amount of the check. */
    final double amount;

    /** The status of the deposit. */
    @Nonnull
    final String status;

    public CheckDeposit(@Nonnull String insertTime, double amount, @Nonnull String status) {
        this.insertTime = insertTime;
        this.amount = amount;
        this.status = status;
    }

    /** When the deposit was made, as a timestamp string. */
    @Nonnull
    public String getInsertTime() {
        return this.insertTime;
    }

    /** The amount of the check. */
    public double getAmount() {
        return this.amount;
    }

    /** The status of the deposit. */
    @Nonnull
    public String getStatus() {
        return this.status;
    }

    @Override
    public String toString() {
        return "CheckDeposit{" +
                "insertTime=" + this.insertTime +
                ",amount=" + this.amount +
                ",status=" + this.status +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.insertTime);
        parcel.writeDouble(this.amount);
        parcel.writeString(this.status);
    }

    public static final Parcelable.Creator<CheckDeposit> CREATOR = new Parcelable.Creator<CheckDeposit>() {
        @Override
        public CheckDeposit createFromParcel(Parcel parcel) {
            final String _insertTime = parcel.readString();
            final double _amount = parcel.readDouble();
            final String _status = parcel.readString();

            return new CheckDeposit(
                    _insertTime,
                    _amount,
                    _status);
        }

        @Override
        public CheckDeposit[] newArray(int size) {
            return new CheckDeposit[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
