/*
 * Pairs a non-null title with a non-null definition string in an immutable Parcelable.
 * writeToParcel writes the title then the definition, and CREATOR reads them back in that order to
 * rebuild the pair; toString shows both.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class ItemDefinition implements Parcelable {

    @Nonnull
    final String title;

    @Nonnull
    final String definition;

    public ItemDefinition(@Nonnull String title, @Nonnull String definition) {
        this.title = title;
        this.definition = definition;
    }

    @Nonnull
    public String getTitle() {
        return title;
    }

    @Nonnull
    public String getDefinition() {
        return definition;
    }

    @Override
    public String toString() {
        return "ItemDefinition{"
                + "title=" + title
                + ",definition=" + definition
                + "}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Both values are plain strings, so swapping these two writes without changing
        // createFromParcel would silently exchange title and definition on the receiving side.
        parcel.writeString(title);
        parcel.writeString(definition);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ItemDefinition> CREATOR
            = new Parcelable.Creator<ItemDefinition>() {
        @Override
        public ItemDefinition createFromParcel(Parcel in) {
            final String title = in.readString();
            final String definition = in.readString();

            return new ItemDefinition(title, definition);
        }

        @Override
        public ItemDefinition[] newArray(int size) {
            return new ItemDefinition[size];
        }
    };
}
