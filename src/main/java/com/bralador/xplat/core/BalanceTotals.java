package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The balance totals of an account.
 * The app reads none of its fields, so it carries none.
 */
public final class BalanceTotals implements Parcelable {

    public BalanceTotals() {
    }

    @Override
    public String toString() {
        return "BalanceTotals{" +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<BalanceTotals> CREATOR = new Parcelable.Creator<BalanceTotals>() {
        @Override
        public BalanceTotals createFromParcel(Parcel parcel) {

            return new BalanceTotals();
        }

        @Override
        public BalanceTotals[] newArray(int size) {
            return new BalanceTotals[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
