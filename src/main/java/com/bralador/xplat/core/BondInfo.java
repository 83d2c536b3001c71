/*
 * Holds a bond's last price, maturity date, coupon rate and factor, and writes them to and reads
 * them from an Android Parcel. writeToParcel writes the four values in a fixed order: last price,
 * maturity date as epoch milliseconds, coupon rate, factor. CREATOR reads them back in exactly
 * that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/** Bond info provided by the streamer. */
@SuppressWarnings("deprecation")
public final class BondInfo implements Parcelable {

    final double lastPrice;

    final Date maturityDate;

    final double couponRate;

    final double factor;

    public BondInfo(
        double lastPrice,
        @Nonnull Date maturityDate,
        double couponRate,
        double factor)
    {
        this.lastPrice = lastPrice;
        this.maturityDate = maturityDate;
        this.couponRate = couponRate;
        this.factor = factor;
    }

    /**
     * Returns the last price of the bond
     */
    public double getLastPrice() {
        return lastPrice;
    }

    /**
     * Returns the maturity date of the bond
     */
    @Nonnull
    public Date getMaturityDate() {
        return maturityDate;
    }

    /**
     * Returns the coupon rate of the bond
     */
    public double getCouponRate() {
        return couponRate;
    }

    /**
     * Returns the factor of the bond
     */
    public double getFactor() {
        return factor;
    }

    @Override
    public String toString() {
        return "BondInfo{" +
            "lastPrice=" + lastPrice +
            "," + "maturityDate=" + maturityDate +
            "," + "couponRate=" + couponRate +
            "," + "factor=" + factor +
        "}";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.lastPrice);
        // The date is written as the long returned by getTime. A null maturityDate therefore
        // throws NullPointerException here.
        dest.writeLong(this.maturityDate.getTime());
        // The three double fields share a type, so swapping the order on one side only would
        // silently exchange values, for example couponRate and factor.
        dest.writeDouble(this.couponRate);
        dest.writeDouble(this.factor);
    }

    public static final Parcelable.Creator<BondInfo> CREATOR = new Creator<BondInfo>() {
        @Override
        public BondInfo[] newArray(int size) {
            return new BondInfo[size];
        }

        @Override
        public BondInfo createFromParcel(Parcel source) {
            double lastPrice = source.readDouble();
            // A new Date is built from the stored milliseconds, so the result equals the written
            // date in time but is a separate object.
            Date maturityDate = new Date(source.readLong());
            double couponRate = source.readDouble();
            double factor = source.readDouble();
            return new BondInfo(lastPrice, maturityDate, couponRate, factor);
        }
    };
}
