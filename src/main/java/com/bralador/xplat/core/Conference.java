/*
 * Wraps a required list of ConferenceItem entries and parcels it with Parcel's generic list
 * methods. CREATOR fills a new list using ConferenceItem's class loader so the items can be
 * recreated; an empty list parcels and comes back as empty rather than null.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class Conference
        implements Parcelable {
    public Conference(
            @Nonnull
            final ArrayList<ConferenceItem> items) {
        super();

        this.items = items;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeList(this.items);
    }

    public static final Creator<Conference> CREATOR = new Creator<Conference>() {
        @Override
        public Conference createFromParcel(final Parcel in) {
            // Starting from a new ArrayList means the returned Conference owns a list that is
            // distinct from the one that was written.
            final ArrayList<ConferenceItem> items = new ArrayList<>();
            in.readList(items, ConferenceItem.class.getClassLoader());

            return new Conference(items);
        }

        public Conference[] newArray(final int size) {
            return new Conference[size];
        }
    };

    @Nonnull
    final ArrayList<ConferenceItem> items;

    @Nonnull
    public ArrayList<ConferenceItem> getItems() {
        return this.items;
    }

    @Override
    public String toString() {
        return "Conference{items=" + this.items + "}";
    }
}
