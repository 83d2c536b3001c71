/*
 * Immutable Parcelable holding a non-null mpid string, an int size and a double price.
 * writeToParcel emits them as string, int and double, and CREATOR reads the same three types in
 * the same order to rebuild an equal-valued instance. toString shows all three.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class LevelTwoItem implements Parcelable {

    @Nonnull
    final String mpid;

    /**
     * Size is an int written with writeInt and read with readInt. Widening it to long would
     * require changing both parcel methods together, or the price read after it would be
     * misaligned.
     */
    final int size;

    final double price;

    public LevelTwoItem(@Nonnull String mpid, int size, double price) {
        this.mpid = mpid;
        this.size = size;
        this.price = price;
    }

    @Nonnull
    public String getMpid() {
        return mpid;
    }

    public int getSize() {
        return size;
    }

    public double getPrice() {
        return price;
    }

    @Override
    public String toString() {
        return "LevelTwoItem{"
                + "mpid=" + mpid
                + ",size=" + size
                + ",price=" + price
                + "}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mpid);
        parcel.writeInt(size);
        parcel.writeDouble(price);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LevelTwoItem> CREATOR
            = new Parcelable.Creator<LevelTwoItem>() {
        @Override
        public LevelTwoItem createFromParcel(Parcel in) {
            final String mpid = in.readString();
            final int size = in.readInt();
            final double price = in.readDouble();

            return new LevelTwoItem(mpid, size, price);
        }

        @Override
        public LevelTwoItem[] newArray(int size) {
            return new LevelTwoItem[size];
        }
    };
}
