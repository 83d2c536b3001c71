/*
 * Wraps the list of economic event items and moves it through an Android Parcel as a single list.
 * The getter hands back the very list the constructor received, so changes made through either
 * reference are shared.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Economics
 * <ul>
 *     <li>items: List of economic events and their details</li>
 * </ul>
 */
public final class Economics implements Parcelable {

    /*package*/ final ArrayList<EconomicsItem> items;

    public Economics(
            @Nonnull ArrayList<EconomicsItem> items) {
        this.items = items;
    }

    @Nonnull
    public ArrayList<EconomicsItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Economics{"
                + "items=" + items
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // writeList records the element count and then each item with its class name, which
        // createFromParcel resolves using the EconomicsItem class loader.
        out.writeList(items);
    }

    public static final Parcelable.Creator<Economics> CREATOR
            = new Parcelable.Creator<Economics>() {
        @Override
        public Economics createFromParcel(Parcel in) {
            // Starts empty and is filled in place, so a parcel holding zero items yields an empty
            // list, not null.
            final ArrayList<EconomicsItem> items = new ArrayList<EconomicsItem>();
            in.readList(items, EconomicsItem.class.getClassLoader());
            return new Economics(items);
        }

        @Override
        public Economics[] newArray(int size) {
            return new Economics[size];
        }
    };
}
