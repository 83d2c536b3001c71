/*
 * Immutable symbol entry (symbol, asset type, company name) that round-trips through an Android
 * Parcel. All three fields are non-null, so they are written back to back with no presence bytes,
 * and the enum travels as its ordinal.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class SymbolEntry implements Parcelable {
    final @Nonnull String symbol;
    final @Nonnull AssetType assetType;
    final @Nonnull String companyName;

    public SymbolEntry(
            @Nonnull String symbol,
            @Nonnull AssetType assetType,
            @Nonnull String companyName) {
        this.symbol = symbol;
        this.assetType = assetType;
        this.companyName = companyName;
    }

    public @Nonnull String getSymbol() { return symbol; }

    public @Nonnull AssetType getAssetType() { return assetType; }

    public @Nonnull String getCompanyName() { return companyName; }

    @Override
    public String toString() {
        return "SymbolEntry{"
                + "symbol=" + symbol
                + ",assetType=" + assetType
                + ",companyName=" + companyName
                + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(symbol);
        // The ordinal ties the parcel to AssetType's declaration order. Reordering or inserting
        // constants changes which constant a stored number reads back as.
        out.writeInt(assetType.ordinal());
        out.writeString(companyName);
    }

    public static final Parcelable.Creator<SymbolEntry> CREATOR =
            new Parcelable.Creator<SymbolEntry>() {
        @Override
        public SymbolEntry createFromParcel(Parcel in) {
            String symbol = in.readString();
            // The index is not range-checked. An int outside 0..values().length-1 throws
            // ArrayIndexOutOfBoundsException, and for example 3 with three constants fails.
            AssetType assetType = AssetType.values()[in.readInt()];
            String companyName = in.readString();
            return new SymbolEntry(symbol, assetType, companyName);
        }

        @Override
        public SymbolEntry[] newArray(int size) {
            return new SymbolEntry[size];
        }
    };
}
