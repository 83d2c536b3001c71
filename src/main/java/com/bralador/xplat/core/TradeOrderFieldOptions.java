/*
 * Pairs an order-form field kind with its list of string choices. Both are parcelled: the kind as
 * its enum ordinal and the choices as a list.
 */
package com.bralador.xplat.core;

import javax.annotation.Nonnull;

public final class TradeOrderFieldOptions implements android.os.Parcelable {
    /**
     * Sent as an ordinal, so the reader and writer must share TradeOrderFieldType's constant
     * order.
     */
    final TradeOrderFieldType type;

    final java.util.ArrayList<String> options;

    public TradeOrderFieldOptions(@Nonnull TradeOrderFieldType type,
                                  @Nonnull java.util.ArrayList<String> options) {

        this.type = type;
        this.options = options;
    }

    @Nonnull
    public TradeOrderFieldType getType() {
        return type;
    }

    @Nonnull
    public java.util.ArrayList<String> getOptions() {
        // Returns the stored list itself, so changes made through it alter this object.
        return options;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TradeOrderFieldOptions{")
                .append("type=").append(type)
                .append(",options=").append(options)
                .append('}')
                .toString();
    }

    public static final Creator<TradeOrderFieldOptions> CREATOR = new Creator<TradeOrderFieldOptions>() {
        @Override
        public TradeOrderFieldOptions createFromParcel(android.os.Parcel in) {
            TradeOrderFieldType type;
            java.util.ArrayList<String> options;

            // An int outside the enum's range throws ArrayIndexOutOfBoundsException instead of
            // producing a value.
            type = TradeOrderFieldType.values()[in.readInt()];
            // readList fills the list it is given, so a new list is created here, and an empty
            // written list comes back as empty.
            options = new java.util.ArrayList<>();

            in.readList(options, in.getClass().getClassLoader());

            return new TradeOrderFieldOptions(
                    type,
                    options);
        }

        @Override
        public TradeOrderFieldOptions[] newArray(int size) {
            return new TradeOrderFieldOptions[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeList(options);
    }

}
