/*
 * Carries an equity's year range, P/E, dividend details and fund leverage information as a
 * Parcelable value with final fields. The constructor sets each field, the getters return them,
 * and toString lists them by name. writeToParcel and CREATOR.createFromParcel must stay in step,
 * because the reader passes each read straight into the constructor. The write order, the read
 * order and the parameter order therefore all have to match.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class EquityQuoteData implements Parcelable {
    final double yearHigh;
    final double yearLow;
    final double peRatio;
    final double dividendAmount;
    final double dividendYield;
    /**
     * Dividend and pay dates are kept as the strings supplied; nothing here parses or checks them.
     */
    final String dividendDate;
    /**
     * dividendFrequency and fundLeverageFactor are ints carried with writeInt/readInt, and this
     * class does not interpret their values.
     */
    final int dividendFrequency;
    final double dividendPerShare;
    final String dividendPayDate;
    final int fundLeverageFactor;
    final String fundStrategy;
    final boolean isLeveragedFund;

    /**
     * Stores the arguments without any checks; the parameter order is the order in which
     * createFromParcel reads values from a parcel.
     */
    public EquityQuoteData(double yearHigh, double yearLow, double peRatio, double dividendAmount, double dividendYield, @Nonnull String dividendDate, int dividendFrequency, double dividendPerShare, @Nonnull String dividendPayDate, int fundLeverageFactor, @Nonnull String fundStrategy, boolean isLeveragedFund) {
        this.yearHigh =  yearHigh;
        this.yearLow =  yearLow;
        this.peRatio =  peRatio;
        this.dividendAmount =  dividendAmount;
        this.dividendYield =  dividendYield;
        this.dividendDate =  dividendDate;
        this.dividendFrequency =  dividendFrequency;
        this.dividendPerShare =  dividendPerShare;
        this.dividendPayDate =  dividendPayDate;
        this.fundLeverageFactor =  fundLeverageFactor;
        this.fundStrategy =  fundStrategy;
        this.isLeveragedFund =  isLeveragedFund;
    }

    public double getYearHigh() {
        return yearHigh;
    }
    public double getYearLow() {
        return yearLow;
    }
    public double getPeRatio() {
        return peRatio;
    }
    public double getDividendAmount() {
        return dividendAmount;
    }
    public double getDividendYield() {
        return dividendYield;
    }
    @Nonnull
    public String getDividendDate() {
        return dividendDate;
    }
    public int getDividendFrequency() {
        return dividendFrequency;
    }
    public double getDividendPerShare() {
        return dividendPerShare;
    }
    @Nonnull
    public String getDividendPayDate() {
        return dividendPayDate;
    }
    public int getFundLeverageFactor() {
        return fundLeverageFactor;
    }
    @Nonnull
    public String getFundStrategy() {
        return fundStrategy;
    }
    public boolean getIsLeveragedFund() {
        return isLeveragedFund;
    }

    /**
     * Produces comma-separated name=value pairs, for example yearHigh=150.0,yearLow=90.0 for those
     * two fields.
     */
    @Override
    public String toString() {
        return "EquityQuoteData{" +
                "yearHigh" + "=" + yearHigh + "," +
                "yearLow" + "=" + yearLow + "," +
                "peRatio" + "=" + peRatio + "," +
                "dividendAmount" + "=" + dividendAmount + "," +
                "dividendYield" + "=" + dividendYield + "," +
                "dividendDate" + "=" + dividendDate + "," +
                "dividendFrequency" + "=" + dividendFrequency + "," +
                "dividendPerShare" + "=" + dividendPerShare + "," +
                "dividendPayDate" + "=" + dividendPayDate + "," +
                "fundLeverageFactor" + "=" + fundLeverageFactor + "," +
                "fundStrategy" + "=" + fundStrategy + "," +
                "isLeveragedFund" + "=" + isLeveragedFund +
        "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes values by position with no field markers, so adding or reordering a field here
     * without the matching change in createFromParcel shifts every later value.
     */
    @Override
    public void writeToParcel(@Nonnull Parcel out, int flags) {
        out.writeDouble(yearHigh);
        out.writeDouble(yearLow);
        out.writeDouble(peRatio);
        out.writeDouble(dividendAmount);
        out.writeDouble(dividendYield);
        out.writeString(dividendDate);
        out.writeInt(dividendFrequency);
        out.writeDouble(dividendPerShare);
        out.writeString(dividendPayDate);
        out.writeInt(fundLeverageFactor);
        out.writeString(fundStrategy);
        // The boolean goes out as 1 for true or 0 for false, and the reader treats any nonzero
        // value as true.
        out.writeInt(isLeveragedFund ? 1 : 0);
    }

    public final static Parcelable.Creator<EquityQuoteData> CREATOR = new Parcelable.Creator<EquityQuoteData>() {
        @Override
        public EquityQuoteData[] newArray(int size) {
            return new EquityQuoteData[size];
        }

        @Override
        public EquityQuoteData createFromParcel(@Nonnull Parcel in) {
            // Each read consumes the next value in write order because Java evaluates arguments
            // left to right; the final comparison turns the stored 1 or 0 back into true or false.
            return new EquityQuoteData(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), in.readString(), in.readInt(), in.readDouble(), in.readString(), in.readInt(), in.readString(), in.readByte() != 0);
        }
    };
}
