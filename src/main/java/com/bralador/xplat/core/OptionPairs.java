/*
 * Immutable value that groups a call OptionQuote and a put OptionQuote under a single strike, so
 * the pair can cross Android component boundaries as one Parcel. writeToParcel emits the strike,
 * then the call, then the put. CREATOR reads the same three values back in that order to rebuild
 * the object.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * Represents the call and put side of an option for a given strike price.
 */
public final class OptionPairs implements Parcelable {

    final double strike;
    @Nonnull final OptionQuote call;
    @Nonnull final OptionQuote put;

    public OptionPairs(double strike, @Nonnull OptionQuote call, @Nonnull OptionQuote put) {
        this.strike = strike;
        this.call = call;
        this.put = put;
    }

    public double getStrike() {
        return strike;
    }

    @Nonnull
    public OptionQuote getCall() {
        return call;
    }

    @Nonnull
    public OptionQuote getPut() {
        return put;
    }

    @Override
    public String toString() {
        return "OptionPairs{" +
                "strike=" + strike +
                ",call=" + call +
                ",put=" + put +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order is the wire format: createFromParcel must consume the strike, call and put in
        // exactly this sequence.
        dest.writeDouble(strike);
        dest.writeParcelable(call, flags);
        dest.writeParcelable(put, flags);
    }

    public static final Creator<OptionPairs> CREATOR = new Creator<OptionPairs>() {
        @Override
        public OptionPairs createFromParcel(Parcel source) {

            double strike = source.readDouble();
            // Passing OptionQuote's class loader lets readParcelable resolve the nested quote's
            // CREATOR from the class name that writeParcelable stored.
            OptionQuote call = source.readParcelable(OptionQuote.class.getClassLoader());
            OptionQuote put = source.readParcelable(OptionQuote.class.getClassLoader());

            return new OptionPairs(strike, call, put);
        }

        @Override
        public OptionPairs[] newArray(int size) {
            return new OptionPairs[size];
        }
    };

}
