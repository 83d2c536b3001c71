package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bar of a price history.
 * The app reads none of its fields, so it carries none.
 */
public final class Bar implements Parcelable {

    public Bar() {
    }

    @Override
    public String toString() {
        return "Bar{" +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<Bar> CREATOR = new Parcelable.Creator<Bar>() {
        @Override
        public Bar createFromParcel(Parcel parcel) {

            return new Bar();
        }

        @Override
        public Bar[] newArray(int size) {
            return new Bar[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
