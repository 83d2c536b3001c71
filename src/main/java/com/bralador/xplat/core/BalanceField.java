package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One labelled value of a balances section.
 */
public final class BalanceField implements Parcelable {

    /** The field's label. */
    @Nonnull
    final String label;

    /** The field's value. */
    final double value;

    /** The field's change, if present. */
    @CheckForNull
    final Double change;

    public BalanceField(@Nonnull String label, double value, @CheckForNull Double change) {
        this.label = label;
        this.value = value;
        this.change = change;
    }

    /** The field's label. */
    @Nonnull
    public String getLabel() {
        return this.label;
    }

    /** The field's value. */
    public double getValue() {
        return this.value;
    }

    /** The field's change, if present. */
    @CheckForNull
    public Double getChange() {
        return this.change;
    }

    @Override
    public String toString() {
        return "BalanceField{" +
                "label=" + this.label +
                ",value=" + this.value +
                ",change=" + this.change +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.label);
        parcel.writeDouble(this.value);
        parcel.writeByte((byte) ((this.change != null) ? 1 : 0));
        if (this.change != null) {
            parcel.writeDouble(this.change);
        }
    }

    public static final Parcelable.Creator<BalanceField> CREATOR = new Parcelable.Creator<BalanceField>() {
        @Override
        public BalanceField createFromParcel(Parcel parcel) {
            final String _label = parcel.readString();
            final double _value = parcel.readDouble();
            Double _change = null;
            if (parcel.readByte() == 1) {
                _change = parcel.readDouble();
            }

            return new BalanceField(
                    _label,
                    _value,
                    _change);
        }

        @Override
        public BalanceField[] newArray(int size) {
            return new BalanceField[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
