/*
 * Carries the output for a P/L graph: an optional error, the list of price and profit points, and
 * the min and max profit range. It is parcelable so Android components can pass it along. The
 * error is written behind a presence byte and the points as a list, and CREATOR reads them back in
 * write order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Data needed for P/L graph
 */
public final class PlData implements Parcelable {
    @CheckForNull
    final ErrorResponse error;

    @Nonnull
    final ArrayList<PlDataPoint> dataPoints;

    final double profitRangeMin;

    final double profitRangeMax;

    /**
     * Stores the given list reference directly. getDataPoints returns that same list, so changes
     * made by either holder are shared.
     */
    public PlData(@CheckForNull ErrorResponse error, @Nonnull ArrayList<PlDataPoint> dataPoints, double profitRangeMin, double profitRangeMax) {
        this.error = error;
        this.dataPoints = dataPoints;
        this.profitRangeMin = profitRangeMin;
        this.profitRangeMax = profitRangeMax;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Nonnull
    public ArrayList<PlDataPoint> getDataPoints() {
        return dataPoints;
    }

    public double getProfitRangeMin() {
        return profitRangeMin;
    }

    public double getProfitRangeMax() {
        return profitRangeMax;
    }


    @Override
    public String toString() {
        return "PlData{" +
                "error=" + error +
                ",dataPoints=" + dataPoints +
                ",profitRangeMin=" + profitRangeMin +
                ",profitRangeMax=" + profitRangeMax +
                "}";
    }

    // Parcelable methods
    public static final Parcelable.Creator<PlData> CREATOR = new Parcelable.Creator<PlData>() {
        @Override
        public PlData createFromParcel(Parcel in) {
            // Reads the flag byte first, then the ErrorResponse only if the byte is 1. The list
            // follows, then the two range doubles, with min before max.
            return new PlData(
                    (in.readByte() == 1) ? in.<ErrorResponse>readParcelable(ErrorResponse.class.getClassLoader()) : null,
                    readDataPoints(in),
                    in.readDouble(),
                    in.readDouble());
        }

        // Reads into a fresh list so a missing list yields an empty one
        private ArrayList<PlDataPoint> readDataPoints(Parcel in) {
            ArrayList<PlDataPoint> dataPoints = new ArrayList<>();
            in.readList(dataPoints, PlDataPoint.class.getClassLoader());
            return dataPoints;
        }

        @Override
        public PlData[] newArray(int size) {
            return new PlData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Presence byte: 0 means no error, and nothing else is written for it. 1 means the
        // parcelled ErrorResponse follows.
        dest.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
        // Each PlDataPoint is written as a Parcelable, and readDataPoints supplies the PlDataPoint
        // class loader to rebuild them.
        dest.writeList(dataPoints);
        dest.writeDouble(profitRangeMin);
        dest.writeDouble(profitRangeMax);
    }
}
