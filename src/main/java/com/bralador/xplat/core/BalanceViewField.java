package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Represents a single field of a balance model view's summary. Not the same as a field in a table.
 * Example BalanceViewFields for account value:
 * 1. name: "CASH",   value: 20000, change: 0,     changePercent: 0,    accountId: 12345, children: null
 * 2. name: "MARGIN", value: 30000, change: 10000, changePercent: 50%,  accountId: 12345, children: null
 * 3. name: "CASH",   value: 30000, change: 10000, changePercent: 50%,  accountId: null,  children: 2:
 * [{name: 1234, value: 20000, change: 0,     changePercent: 0,   accountId: null, children: null}
 * {name: 5678, value: 10000, change: 10000, changePercent: 50%, accountId: null, children: null}]
 *
 */
public final class BalanceViewField implements Parcelable {

    /** The field's name. */
    @Nonnull
    final String name;

    /** The field's value. */
    final double value;

    /** The field's change. */
    final double change;

    /** The field's change percent. */
    final double changePercent;

    /** The field's account id, if present. */
    @CheckForNull
    final String accountId;

    /** The field's children, if present. */
    @CheckForNull
    final ArrayList<BalanceViewField> children;

    /**
     * Creates a new balance view field.
     *
     * @param name          The field's name.
     * @param value         The field's value.
     * @param change        The field's change.
     * @param changePercent The field's change percent.
     * @param accountId     The field's account id, if present.
     * @param children      The field's children, if present.
     */
    public BalanceViewField(@Nonnull String name, double value, double change, double changePercent,
                            @CheckForNull String accountId, @CheckForNull ArrayList<BalanceViewField> children) {
        this.name = name;
        this.value = value;
        this.change = change;
        this.changePercent = changePercent;
        this.accountId = accountId;
        // children is stored by reference, not copied, and may be null.
        this.children = children;
    }

    /** The field's name. */
    @Nonnull
    public String getName() {
        return this.name;
    }

    /** The field's value. */
    public double getValue() {
        return this.value;
    }

    /** The field's change. */
    public double getChange() {
        return this.change;
    }

    /** The field's change percent. */
    public double getChangePercent() {
        return this.changePercent;
    }

    /** The field's account id, if present. */
    @CheckForNull
    public String getAccountId() {
        return this.accountId;
    }

    /** The field's children, if present. */
    @CheckForNull
    public ArrayList<BalanceViewField> getChildren() {
        return this.children;
    }

    @Override
    public String toString() {
        return "BalanceViewField{" +
                "name=" + this.name +
                ",value=" + this.value +
                ",change=" + this.change +
                ",changePercent=" + this.changePercent +
                ",accountId=" + this.accountId +
                ",children=" + this.children +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null, so the
     * reader knows whether a value follows. For example, a null accountId with two children writes
     * 0, then 1 and the list.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeDouble(this.value);
        parcel.writeDouble(this.change);
        parcel.writeDouble(this.changePercent);
        parcel.writeByte((byte) ((this.accountId != null) ? 1 : 0));
        if (this.accountId != null) {
            parcel.writeString(this.accountId);
        }
        parcel.writeByte((byte) ((this.children == null) ? 0 : 1));
        if (this.children != null) {
            // Children are written as a list of BalanceViewField, so each nested level goes back
            // through this same method.
            parcel.writeList(this.children);
        }
    }

    public static final Parcelable.Creator<BalanceViewField> CREATOR = new Parcelable.Creator<BalanceViewField>() {
        @Override
        public BalanceViewField createFromParcel(Parcel parcel) {
            final String _name = parcel.readString();
            final double _value = parcel.readDouble();
            final double _change = parcel.readDouble();
            final double _changePercent = parcel.readDouble();
            // Only a flag of exactly 1 reads the string. Any other byte yields null and reads
            // nothing further.
            final String _accountId = (parcel.readByte() == 1) ? parcel.readString() : null;
            ArrayList<BalanceViewField> _children = null;
            // children stays null when the flag is not 1, so null and an empty list come back as
            // distinct values.
            if (parcel.readByte() == 1) {
                _children = new ArrayList<>();
                parcel.readList(_children, BalanceViewField.class.getClassLoader());
            }

            return new BalanceViewField(
                    _name,
                    _value,
                    _change,
                    _changePercent,
                    _accountId,
                    _children);
        }

        @Override
        public BalanceViewField[] newArray(int size) {
            return new BalanceViewField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
