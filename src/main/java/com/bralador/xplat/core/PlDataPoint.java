/*
 * Holds one chart sample: a price paired with the profit at expiration and an optional current
 * profit. It is parcelled as two doubles followed by a flagged nullable double.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * Data point in our P/L charts
 */
public final class PlDataPoint implements Parcelable {
    final double price;

    final double expirationProfit;

    /**
     * Boxed Double so that absence can be represented as null, while price and expirationProfit
     * always hold a value.
     */
    @CheckForNull
    final Double currentProfit;

    public PlDataPoint(double price, double expirationProfit, @CheckForNull Double currentProfit) {
        this.price = price;
        this.expirationProfit = expirationProfit;
        this.currentProfit = currentProfit;
    }

    public double getPrice() {
        return price;
    }

    public double getExpirationProfit() {
        return expirationProfit;
    }

    @CheckForNull
    public Double getCurrentProfit() {
        return currentProfit;
    }


    @Override
    public String toString() {
        return "PlDataPoint{" +
                "price=" + price +
                ",expirationProfit=" + expirationProfit +
                ",currentProfit=" + currentProfit +
                "}";
    }

    // Parcelable methods
    public static final Parcelable.Creator<PlDataPoint> CREATOR = new Parcelable.Creator<PlDataPoint>() {
        @Override
        public PlDataPoint createFromParcel(Parcel in) {
            // The third value reads a double only after a flag byte of 1. With 0 it becomes null,
            // and no double is consumed. The ternary mixes double and null, so its type is Double.
            return new PlDataPoint(
                    in.readDouble(),
                    in.readDouble(),
                    (in.readByte() == 1) ? in.readDouble() : null);
        }

        @Override
        public PlDataPoint[] newArray(int size) {
            return new PlDataPoint[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(price);
        dest.writeDouble(expirationProfit);
        // A currentProfit of 12.5 writes byte 1 followed by 12.5, while null writes only byte 0.
        dest.writeByte((byte) (currentProfit != null ? 1 : 0));
        if (currentProfit != null) {
            dest.writeDouble(currentProfit);
        }
    }
}
