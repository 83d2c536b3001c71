/*
 * Immutable value for one crypto-linked security, made of four strings: symbol, cusip, name and
 * issuer. It is written to and read from a Parcel as four strings in constructor order. It is the
 * element type carried in CryptoInfo's two lists.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * The CryptoSymbol API model object describes a single crypto-linked symbol.
 */
public final class CryptoSymbol implements Parcelable {

    final String symbol;
    final String cusip;
    final String name;
    final String issuer;

    public CryptoSymbol(@Nonnull String symbol,
                    @Nonnull String cusip,
                    @Nonnull String name,
                    @Nonnull String issuer) {
        this.symbol = symbol;
        this.cusip = cusip;
        this.name = name;
        this.issuer = issuer;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public String getCusip() {
        return cusip;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    @Nonnull
    public String getIssuer() {
        return issuer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order symbol, cusip, name, issuer is the wire format. Every field is a String, so a
        // mismatch with createFromParcel would not fail but would silently swap values.
        out.writeString(this.symbol);
        out.writeString(this.cusip);
        out.writeString(this.name);
        out.writeString(this.issuer);
    }

    public static final Creator<CryptoSymbol> CREATOR
            = new Creator<CryptoSymbol>() {
        @Override
        public CryptoSymbol createFromParcel(Parcel in) {
            final String symbol = in.readString();
            final String cusip = in.readString();
            final String name = in.readString();
            final String issuer = in.readString();

            // Arguments follow constructor order, which matches the read order above.
            return new CryptoSymbol(symbol,
                    cusip,
                    name,
                    issuer);
        }

        @Override
        public CryptoSymbol[] newArray(int size) {
            return new CryptoSymbol[size];
        }
    };

    @Override
    public String toString(){
        // CryptoInfo.toString reaches this method when it prints its lists.
        return "CryptoSymbol{" +
                "symbol=" + symbol +
                ",cusip=" + cusip +
                ",name=" + name +
                ",issuer=" + issuer +
                "}";
    }
}
