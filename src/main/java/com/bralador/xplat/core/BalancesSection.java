/*
 * Pairs a label with a list of balance fields and serializes them through an Android Parcel.
 * writeToParcel writes the label string and then the list, and createFromParcel reads them in that
 * order into a new list.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Represents a single balance model section. Contains the resolved and fully formatted model display content.
 */
public final class BalancesSection implements Parcelable {

    final String label;
    final ArrayList<BalanceField> fields;

    /**
     * Both references are kept as given; getFields returns this same list, so edits made through
     * it change the section.
     */
    public BalancesSection(@Nonnull String label, @Nonnull ArrayList<BalanceField> fields) {
        this.label = label;
        this.fields = fields;
    }

    @Nonnull
    public String getLabel() {
        return this.label;
    }

    @Nonnull
    public ArrayList<BalanceField> getFields() {
        return this.fields;
    }

    @Override
    public String toString() {
        return "BalancesSection{" +
                "label=" + this.label +
                ",fields=" + this.fields +
                "}";
    }

    public static final Parcelable.Creator<BalancesSection> CREATOR = new Parcelable.Creator<BalancesSection>() {
        @Override
        public BalancesSection createFromParcel(Parcel parcel) {
            final String _label = parcel.readString();
            final ArrayList<BalanceField> _fields = new ArrayList<>();
            // readList appends the parceled entries to the empty list, using the class loader of
            // BalanceField to rebuild each one; an empty written list comes back empty.
            parcel.readList(_fields, BalanceField.class.getClassLoader());

            return new BalancesSection(
                    _label,
                    _fields);
        }

        @Override
        public BalancesSection[] newArray(int size) {
            return new BalancesSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.label);
        parcel.writeList(this.fields);
    }
}
