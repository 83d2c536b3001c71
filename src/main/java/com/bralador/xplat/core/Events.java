package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The events of a research overview.
 * The app reads none of its fields, so it carries none.
 */
public final class Events implements Parcelable {

    public Events() {
    }

    @Override
    public String toString() {
        return "Events{" +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }

    public static final Parcelable.Creator<Events> CREATOR = new Parcelable.Creator<Events>() {
        @Override
        public Events createFromParcel(Parcel parcel) {

            return new Events();
        }

        @Override
        public Events[] newArray(int size) {
            return new Events[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
