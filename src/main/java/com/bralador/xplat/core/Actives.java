/*
 * Describes one symbol's entry: symbol text, description, an optional volume, a percent value and
 * an asset type. The entry moves through an Android Parcel. Field order in writeToParcel and
 * createFromParcel must match exactly, because the creator reads values by position straight into
 * the constructor arguments.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class Actives implements Parcelable {

    public Actives(
            @Nonnull String symbol,
            @Nonnull String symbolDescription,
            @CheckForNull Long volume,
            double percent,
            @Nonnull AssetType assetType) {
        this.symbol = symbol;
        this.symbolDescription = symbolDescription;
        this.volume = volume;
        this.percent = percent;
        this.assetType = assetType;
    }

    final String symbol;

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    final String symbolDescription;

    @Nonnull
    public String getSymbolDescription() {
        return symbolDescription;
    }

    /**
     * Boxed so it can be null; the parcel marks whether it is present with a flag byte.
     */
    final Long volume;

    @CheckForNull
    public Long getVolume() {
        return volume;
    }

    final double percent;

    public double getPercent() {
        return percent;
    }

    final AssetType assetType;

    @Nonnull
    public AssetType getAssetType() {
        return assetType;
    }

    @Override
    public String toString() {
        return "Actives{" +
                "symbol=" + symbol +
                "," + "symbolDescription=" + symbolDescription +
                "," + "volume=" + volume +
                "," + "percent=" + percent +
                "," + "assetType=" + assetType +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(symbol);
        out.writeString(symbolDescription);
        // Presence byte: 1 followed by the long when volume exists, or 0 with nothing after it.
        // The reader checks for exactly 1.
        out.writeByte((byte) (volume == null ? 0 : 1));
        if (volume != null) out.writeLong(volume);
        out.writeDouble(percent);
        out.writeInt(assetType.ordinal());
    }

    public static final Parcelable.Creator<Actives> CREATOR
            = new Parcelable.Creator<Actives>() {
        @Override
        public Actives createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the readString, readByte, readLong,
            // readDouble and readInt calls here run in the order the values were written.
            return new Actives(
                in.readString(),
                in.readString(),
                in.readByte() == 1 ? Long.valueOf(in.readLong()) : null,
                in.readDouble(),
                AssetType.values()[in.readInt()]
            );
        }

        @Override
        public Actives[] newArray(int size) {
            return new Actives[size];
        }
    };
}
