package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The fund overview data of a quote.
 * The app reads none of its fields, so it carries none.
 */
public final class FundOverviewQuoteData implements Parcelable {

    public FundOverviewQuoteData() {
    }

    @Override
    public String toString() {
        return "FundOverviewQuoteData{" +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<FundOverviewQuoteData> CREATOR = new Parcelable.Creator<FundOverviewQuoteData>() {
        @Override
        public FundOverviewQuoteData createFromParcel(Parcel parcel) {

            return new FundOverviewQuoteData();
        }

        @Override
        public FundOverviewQuoteData[] newArray(int size) {
            return new FundOverviewQuoteData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
