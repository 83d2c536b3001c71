/*
 * Describes one fund by symbol and name, together with its average daily volume and a correlation
 * figure, and parcels it as two strings followed by two doubles.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * Instances are the elements that EtfCorrelationsData keeps in its list; the fields are final, so
 * a built entry keeps the same values.
 */
public final class EtfCorrelation implements Parcelable {
    final String symbol;
    final String name;
    final double averageDailyVolume;
    final double correlation;

    public EtfCorrelation(@Nonnull String symbol, @Nonnull String name, double averageDailyVolume, double correlation) {
        this.symbol =  symbol;
        this.name =  name;
        this.averageDailyVolume =  averageDailyVolume;
        this.correlation =  correlation;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }
    @Nonnull
    public String getName() {
        return name;
    }
    public double getAverageDailyVolume() {
        return averageDailyVolume;
    }
    public double getCorrelation() {
        return correlation;
    }

    @Override
    public String toString() {
        return "EtfCorrelation{" +
                "symbol" + "=" + symbol + "," +
                "name" + "=" + name + "," +
                "averageDailyVolume" + "=" + averageDailyVolume + "," +
                "correlation" + "=" + correlation +
        "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes symbol, name, volume and correlation in that fixed order; createFromParcel must read
     * them the same way, or strings and doubles would be misread.
     */
    @Override
    public void writeToParcel(@Nonnull Parcel out, int flags) {
        out.writeString(symbol);
        out.writeString(name);
        out.writeDouble(averageDailyVolume);
        out.writeDouble(correlation);
    }

    public final static Parcelable.Creator<EtfCorrelation> CREATOR = new Parcelable.Creator<EtfCorrelation>() {
        @Override
        public EtfCorrelation[] newArray(int size) {
            return new EtfCorrelation[size];
        }

        @Override
        public EtfCorrelation createFromParcel(@Nonnull Parcel in) {
            // Reads in write order and relies on left-to-right argument evaluation to give each
            // value to the matching constructor parameter.
            return new EtfCorrelation(in.readString(), in.readString(), in.readDouble(), in.readDouble());
        }
    };
}
