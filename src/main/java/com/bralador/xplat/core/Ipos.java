/*
 * Wraps a required list of IposItem entries and carries it across an Android Parcel. The list is
 * written directly with writeList and read back into a new ArrayList using IposItem's class
 * loader, with no presence byte because the list is @Nonnull.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class Ipos implements Parcelable {
    final ArrayList<IposItem> items;

    /**
     * The list is stored by reference, not copied.
     */
    public Ipos(@Nonnull ArrayList<IposItem> items) {
        this.items = items;
    }

    @Nonnull
    public ArrayList<IposItem> getItems() {
        return items;
    }

    @Override
    public String toString() {
        return "Ipos{"
                + "items=" + items
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeList(items);
    }

    public static final Parcelable.Creator<Ipos> CREATOR = new Parcelable.Creator<Ipos>() {
        public Ipos createFromParcel(Parcel in) {
            ArrayList<IposItem> arrayList1 = new ArrayList<IposItem>();
            in.readList(arrayList1, IposItem.class.getClassLoader());

            return new Ipos(arrayList1);
        }

        public Ipos[] newArray(int size) {
            return new Ipos[size];
        }
    };
}
