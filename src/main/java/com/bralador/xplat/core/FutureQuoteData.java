package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The future-specific data of a quote.
 * The app reads none of its fields, so it carries none.
 */
public final class FutureQuoteData implements Parcelable {

    public FutureQuoteData() {
    }

    @Override
    public String toString() {
        return "FutureQuoteData{" +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<FutureQuoteData> CREATOR = new Parcelable.Creator<FutureQuoteData>() {
        @Override
        public FutureQuoteData createFromParcel(Parcel parcel) {

            return new FutureQuoteData();
        }

        @Override
        public FutureQuoteData[] newArray(int size) {
            return new FutureQuoteData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
