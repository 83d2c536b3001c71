/*
 * Holds the parameters of one price-history query: a symbol, an optional comparison symbol, a
 * period type with an integer period, a frequency and an includeExtended flag. writeToParcel
 * flattens them into a Parcel, and CREATOR rebuilds a new request from one. Enums travel as their
 * ordinals, and the optional symbol travels as a presence byte followed by the string. For this
 * reason the writer and the reader must keep the same field order, and both enum declarations must
 * keep their constant order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class PriceHistoryRequest implements Parcelable {

    final String symbol;

    /**
     * The only nullable field; when it is null, the parcel holds just a zero marker byte and no
     * string.
     */
    final String comparisonSymbol;

    final PriceHistoryPeriodType periodType;

    /**
     * Taken as given, with no range check, so zero or negative values are stored and parcelled
     * unchanged.
     */
    final int period;

    final PriceHistoryFrequency frequency;

    final boolean includeExtended;

    /**
     * Stores every argument without copying or validating it.
     */
    public PriceHistoryRequest(@Nonnull String symbol, @CheckForNull String comparisonSymbol, @Nonnull PriceHistoryPeriodType periodType, int period, @Nonnull PriceHistoryFrequency frequency, boolean includeExtended) {
        this.symbol = symbol;
        this.comparisonSymbol = comparisonSymbol;
        this.periodType = periodType;
        this.period = period;
        this.frequency = frequency;
        this.includeExtended = includeExtended;
    }

    public @Nonnull
    String getSymbol() {
        return this.symbol;
    }

    public @CheckForNull
    String getComparisonSymbol() {
        return this.comparisonSymbol;
    }

    public @Nonnull
    PriceHistoryPeriodType getPeriodType() {
        return this.periodType;
    }

    public int getPeriod() {
        return this.period;
    }

    public @Nonnull
    PriceHistoryFrequency getFrequency() {
        return this.frequency;
    }

    public boolean getIncludeExtended() {
        return this.includeExtended;
    }

    @Override
    public String toString() {
        return "PriceHistoryRequest{"
                + "symbol=" + symbol
                + ",comparisonSymbol=" + comparisonSymbol
                + ",periodType=" + periodType
                + ",period=" + period
                + ",frequency=" + frequency
                + ",includeExtended=" + includeExtended
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.symbol);
        // A presence byte comes before the optional string: with comparisonSymbol null, only the
        // byte 0 is written; with a symbol, the byte 1 is written and then the string.
        dest.writeByte((byte) (this.comparisonSymbol != null ? 1 : 0));
        if (this.comparisonSymbol != null) {
            dest.writeString(this.comparisonSymbol);
        }
        // Ordinals tie the parcel to declaration order: MONTH is written as 1 and read back as
        // PriceHistoryPeriodType.values()[1].
        dest.writeInt(this.periodType.ordinal());
        dest.writeInt(this.period);
        dest.writeInt(this.frequency.ordinal());
        dest.writeInt(this.includeExtended ? 1 : 0);
    }

    public static final Parcelable.Creator<PriceHistoryRequest> CREATOR = new Parcelable.Creator<PriceHistoryRequest>() {
        @Override
        public PriceHistoryRequest createFromParcel(Parcel in) {
            String symbol = in.readString();
            String comparisonSymbol = null;
            // Only a marker of exactly 1 causes a string read; any other byte leaves
            // comparisonSymbol null.
            if (in.readByte() == 1) {
                comparisonSymbol = in.readString();
            }
            // values()[i] throws ArrayIndexOutOfBoundsException if the stored ordinal is outside
            // the current enum's range.
            PriceHistoryPeriodType periodType = PriceHistoryPeriodType.values()[in.readInt()];
            int period = in.readInt();
            PriceHistoryFrequency frequency = PriceHistoryFrequency.values()[in.readInt()];
            // Any nonzero byte becomes true.
            boolean includeExtended = in.readByte() == 0 ? false : true;
            return new PriceHistoryRequest(symbol, comparisonSymbol, periodType, period, frequency, includeExtended);
        }

        @Override
        public PriceHistoryRequest[] newArray(int size) {
            return new PriceHistoryRequest[size];
        }
    };
}
