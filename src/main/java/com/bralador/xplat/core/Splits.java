/*
 * Holds a list of SplitsItem values and moves it across Android Parcels: writeToParcel writes the
 * list, and CREATOR reads it back into a new ArrayList and wraps it. The list is stored and
 * returned by reference, so callers share it and can change it.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 Wrapper for a list of splits items
*/
public final class Splits implements Parcelable
{
    final ArrayList<SplitsItem> items;

    public Splits(@Nonnull ArrayList<SplitsItem> items)
    {
        this.items = items;
    }

    @Nonnull public ArrayList<SplitsItem> getItems()
    {
        return items;
    }

    @Override
    public String toString()
    {
        return "Splits{" +
                "items=" + items +
                '}';
    }

    // Begin Parcelable support
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
    }

    public static final Parcelable.Creator<Splits> CREATOR = new Parcelable.Creator<Splits>() {
        public Splits createFromParcel(Parcel in) {
            ArrayList<SplitsItem> items = new ArrayList<SplitsItem>();
            // SplitsItem's class loader lets readList rebuild each parcelled element as a
            // SplitsItem.
            in.readList(items, SplitsItem.class.getClassLoader());
            return new Splits(items);
        }

        public Splits[] newArray(int size) {
            return new Splits[size];
        }
    };
    // End Parcelable support
}
