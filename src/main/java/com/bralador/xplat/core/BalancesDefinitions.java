/*
 * Holds a views layout together with a map from string IDs to item definitions, and moves both
 * across an Android Parcel. writeToParcel writes the layout first and then the map, and the
 * CREATOR reads them back in that same order, so the two methods must be changed together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import javax.annotation.Nonnull;

/**
 * Represents a dictionary of balance definitions.
 */
public final class BalancesDefinitions implements Parcelable {

    /** The layout of the balance views. */
    @Nonnull
    final ViewsLayout viewsLayout;

    /** The dictionary of balance definition IDs to balance definitions. */
    @Nonnull
    final HashMap<String, ItemDefinition> definitions;

    /**
     * Stores both references as given, with no copying; the map a caller passes in is the same map
     * later returned by getDefinitions.
     */
    public BalancesDefinitions(@Nonnull ViewsLayout viewsLayout, @Nonnull HashMap<String, ItemDefinition> definitions) {
        this.viewsLayout = viewsLayout;
        this.definitions = definitions;
    }

    @Nonnull
    public ViewsLayout getViewsLayout() { return this.viewsLayout; }

    @Nonnull
    public HashMap<String, ItemDefinition> getDefinitions() { return this.definitions; }

    @Override
    public String toString() {
        return "BalancesDefinitions{" +
                "viewsLayout=" + this.viewsLayout +
                ",definitions=" + this.definitions +
                "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeParcelable(this.viewsLayout, flags);
        parcel.writeMap(this.definitions);
    }

    public static final Parcelable.Creator<BalancesDefinitions> CREATOR = new Parcelable.Creator<BalancesDefinitions>() {
        @Override
        public BalancesDefinitions createFromParcel(Parcel parcel) {
            final ViewsLayout _viewsLayout = parcel.readParcelable(BalancesDefinitions.class.getClassLoader());
            final HashMap<String, ItemDefinition> _definitions = new HashMap<>();
            // readMap adds the parceled entries into this fresh empty map, resolving the value
            // classes through this class's loader; an empty map on the writing side comes back as
            // an empty map here.
            parcel.readMap(_definitions, BalancesDefinitions.class.getClassLoader());

            return new BalancesDefinitions(
                    _viewsLayout,
                    _definitions);
        }

        @Override
        public BalancesDefinitions[] newArray(int size) {
            return new BalancesDefinitions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
