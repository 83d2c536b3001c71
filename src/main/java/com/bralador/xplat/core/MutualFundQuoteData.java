/*
 * Wraps a single net asset value as a double so it can travel through an Android Parcel.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class MutualFundQuoteData implements Parcelable {
    final double nav;

    public MutualFundQuoteData(double nav) {
        this.nav = nav;
    }

    public double getNav() {
        return nav;
    }

    @Override
    public String toString() {
        return "MutualFundQuoteData{"
            + "nav=" + nav
        + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MutualFundQuoteData> CREATOR =
        new Parcelable.Creator<MutualFundQuoteData>() {
            @Override
            public MutualFundQuoteData createFromParcel(Parcel in) {
                // The parcel holds only this one double, written by writeToParcel and read back at
                // the same position.
                double nav = in.readDouble();
                return new MutualFundQuoteData(nav);
            }

            @Override
            public MutualFundQuoteData[] newArray(int size) {
                return new MutualFundQuoteData[size];
            }
        };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing anything before or after this value would require createFromParcel to read it in
        // the same order.
        dest.writeDouble(nav);
    }
}
