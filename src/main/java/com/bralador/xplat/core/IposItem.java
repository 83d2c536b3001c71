/*
 * Holds one immutable record of eight values: two non-null strings, four doubles, a long share
 * count and a Date. The constructor sets them all once, and getters expose them. writeToParcel and
 * CREATOR.createFromParcel form a matched pair that flattens the record into an Android Parcel and
 * rebuilds it. Because they work as a pair, the write order and the read order must stay
 * identical. toString prints every field.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

public final class IposItem implements Parcelable {

    @Nonnull
    final String symbol;

    @Nonnull
    final String company;

    final double amountOffering;

    final double offerPrice;

    final long numberShares;

    final double expPriceHigh;

    final double expPriceLow;

    /**
     * The constructor stores the Date by reference and getDate returns that same object, so a
     * caller who mutates it also changes this item.
     */
    @Nonnull
    final Date date;

    public IposItem(
            @Nonnull String symbol,
            @Nonnull String company,
            double amountOffering,
            double offerPrice,
            long numberShares,
            double expPriceHigh,
            double expPriceLow,
            @Nonnull Date date) {
        this.symbol = symbol;
        this.company = company;
        this.amountOffering = amountOffering;
        this.offerPrice = offerPrice;
        this.numberShares = numberShares;
        this.expPriceHigh = expPriceHigh;
        this.expPriceLow = expPriceLow;
        this.date = date;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public String getCompany() {
        return company;
    }

    public double getAmountOffering() {
        return amountOffering;
    }

    public double getOfferPrice() {
        return offerPrice;
    }

    public long getNumberShares() {
        return numberShares;
    }

    public double getExpPriceHigh() {
        return expPriceHigh;
    }

    public double getExpPriceLow() {
        return expPriceLow;
    }

    @Nonnull
    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "IposItem{"
                + "symbol=" + symbol
                + ",company=" + company
                + ",amountOffering=" + amountOffering
                + ",offerPrice=" + offerPrice
                + ",numberShares=" + numberShares
                + ",expPriceHigh=" + expPriceHigh
                + ",expPriceLow=" + expPriceLow
                + ",date=" + date
                + "}";
    }


    /**
     * A Parcel carries no field names, so createFromParcel reads values back purely by position.
     * Adding, removing or reordering a write here needs the same change there, or every later
     * value shifts.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(symbol);
        parcel.writeString(company);
        parcel.writeDouble(amountOffering);
        parcel.writeDouble(offerPrice);
        parcel.writeLong(numberShares);
        parcel.writeDouble(expPriceHigh);
        parcel.writeDouble(expPriceLow);
        // The date travels as its millisecond value from getTime, so only that instant survives.
        // On read it is wrapped in a new Date, which gives the rebuilt item its own object.
        parcel.writeLong(date.getTime());
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    public static final Parcelable.Creator<IposItem> CREATOR
            = new Parcelable.Creator<IposItem>() {
        @Override
        public IposItem createFromParcel(Parcel in) {
            // Reads follow the writer's sequence exactly: symbol, company, four numeric values
            // interleaved as double, double, long, double, double, then the date as a long.
            final String symbol = in.readString();
            final String company = in.readString();
            final double amountOffering = in.readDouble();
            final double offerPrice = in.readDouble();
            final long numberShares = in.readLong();
            final double expPriceHigh = in.readDouble();
            final double expPriceLow = in.readDouble();
            final Date date = new Date(in.readLong());

            return new IposItem(symbol, company, amountOffering, offerPrice, numberShares, expPriceHigh, expPriceLow, date);
        }

        @Override
        public IposItem[] newArray(int size) {
            return new IposItem[size];
        }
    };
}
