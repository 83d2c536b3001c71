/*
 * Immutable quote for one symbol that can be passed between Android components as a Parcelable,
 * and each of its five fields may be null. writeToParcel and CREATOR.createFromParcel must agree
 * on one fixed field order: symbol, name, last, change, changePercent. Each field is preceded by a
 * one-byte presence flag, so nulls survive the round trip.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**A response object representing a single symbol.*/
@SuppressWarnings({"unused", "ALL", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class ResearchOverviewQuote implements Parcelable {

    // Each field may be null, and the Double wrappers let a missing price or change be told apart
    // from zero.
    final String symbol;
    final String name;
    final Double last;
    final Double change;
    final Double changePercent;

    @SuppressWarnings({"unchecked", "ALL"})
    public ResearchOverviewQuote(
            @CheckForNull
            String symbol,
            @CheckForNull
            String name,
            @CheckForNull
            Double last,
            @CheckForNull
            Double change,
            @CheckForNull
            Double changePercent
    ) {
        this.symbol = symbol;
        this.name = name;
        this.last = last;
        this.change = change;
        this.changePercent = changePercent;
    }

    
    @CheckForNull
    public String getSymbol() {
        return symbol;
    }

    
    @CheckForNull
    public String getName() {
        return name;
    }

    
    @CheckForNull
    public Double getLast() {
        return last;
    }

    
    @CheckForNull
    public Double getChange() {
        return change;
    }

    
    @CheckForNull
    public Double getChangePercent() {
        return changePercent;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("ResearchOverviewQuote{")
            .append("symbol=").append(symbol)
            .append(",name=").append(name)
            .append(",last=").append(last)
            .append(",change=").append(change)
            .append(",changePercent=").append(changePercent)
        .append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Writes 1 and then the value when symbol is set, or only 0 when it is null, and the same
        // flag-then-value pattern repeats for every field. For example, symbol "ABC" with a null
        // name yields byte 1, the string, then byte 0 with no string for name.
        out.writeByte((byte) (symbol != null ? 1 : 0));
        if (symbol != null) {
            out.writeString(symbol);
        }

        out.writeByte((byte) (name != null ? 1 : 0));
        if (name != null) {
            out.writeString(name);
        }

        // The Double is auto-unboxed only inside the null check, so a null last never reaches
        // writeDouble.
        out.writeByte((byte) (last != null ? 1 : 0));
        if (last != null) {
            out.writeDouble(last);
        }

        out.writeByte((byte) (change != null ? 1 : 0));
        if (change != null) {
            out.writeDouble(change);
        }

        out.writeByte((byte) (changePercent != null ? 1 : 0));
        if (changePercent != null) {
            out.writeDouble(changePercent);
        }
    }

    public static final Creator<ResearchOverviewQuote> CREATOR = new Creator<ResearchOverviewQuote>() {
        @Override
        public ResearchOverviewQuote createFromParcel(Parcel in) {
            // Reads fields in exactly the order they were written. A flag other than 1 leaves the
            // local null and reads nothing more for that field.
            String symbol = null;
            if (in.readByte() == 1) {
                symbol = in.readString();
            }

            String name = null;
            if (in.readByte() == 1) {
                name = in.readString();
            }

            Double last = null;
            if (in.readByte() == 1) {
                last = in.readDouble();
            }

            Double change = null;
            if (in.readByte() == 1) {
                change = in.readDouble();
            }

            Double changePercent = null;
            if (in.readByte() == 1) {
                changePercent = in.readDouble();
            }

            return new ResearchOverviewQuote(
                symbol,
                name,
                last,
                change,
                changePercent
            );
        }

        @Override
        public ResearchOverviewQuote[] newArray(int size) {
            return new ResearchOverviewQuote[size];
        }
    };
}
