/*
 * Holds one earnings row, made of five text fields, a start date and three EPS figures, and
 * parcels them as a fixed sequence. writeToParcel writes the five strings, the date as its
 * millisecond long, and then three doubles. CREATOR reads those nine values back in the same order
 * and wraps the long in a new Date. There are no presence flags, so every field is required.
 * Earnings carries these items in its list.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Earnings Item
 */
public final class EarningItem implements Parcelable {

    /**
     * Earnings Symbol
     */
    final String symbol;

    /**
     * Company Name
     */
    final String company;

    /**
     * Whether the earnings report date is confirmed
     */
    final String dateConfirmed;

    /**
     * Period Ending (Quarter)
     */
    final String periodEnd;

    /**
     * Time of day of the earnings report
     */
    final String marketTime;

    /**
     * Earnings Start Date
     */
    final Date startDate;

    /**
     * Non-Gaap EPS Consensus
     */
    final double nonGaapConsensus;

    /**
     * Non-Gaap EPS Actual
     */
    final double nonGaapActual;

    /**
     * GAAP EPS Actual
     */
    final double gaapActual;

    /**
     * Each argument is stored directly, and startDate is not copied, so the caller and this item
     * share the same Date object.
     */
    public EarningItem(
            @Nonnull String symbol, @Nonnull String company, @Nonnull String dateConfirmed,
            @Nonnull String periodEnd, @Nonnull String marketTime, @Nonnull Date startDate,
            double nonGaapConsensus, double nonGaapActual, double gaapActual) {
        this.symbol = symbol;
        this.company = company;
        this.dateConfirmed = dateConfirmed;
        this.periodEnd = periodEnd;
        this.marketTime = marketTime;
        this.startDate = startDate;
        this.nonGaapConsensus = nonGaapConsensus;
        this.nonGaapActual = nonGaapActual;
        this.gaapActual = gaapActual;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public String getCompany() {
        return company;
    }

    /**
     * The confirmation value is a String rather than a boolean, so callers must examine its text.
     */
    @Nonnull
    public String getDateConfirmed() {
        return dateConfirmed;
    }

    @Nonnull
    public String getPeriodEnd() {
        return periodEnd;
    }

    @Nonnull
    public String getMarketTime() {
        return marketTime;
    }

    @Nonnull
    public Date getStartDate() {
        return startDate;
    }

    public double getNonGaapConsensus() {
        return nonGaapConsensus;
    }

    public double getNonGaapActual() {
        return nonGaapActual;
    }

    public double getGaapActual() {
        return gaapActual;
    }

    /**
     * startDate is rendered by Date.toString in the JVM default time zone, so the output varies by
     * device even though the instant does not.
     */
    @Override
    public String toString() {
        return "EarningItem{" +
                "symbol=" + symbol +
                ",company=" + company +
                ",dateConfirmed=" + dateConfirmed +
                ",periodEnd=" + periodEnd +
                ",marketTime=" + marketTime +
                ",startDate=" + startDate +
                ",nonGaapConsensus=" + nonGaapConsensus +
                ",nonGaapActual=" + nonGaapActual +
                ",gaapActual=" + gaapActual +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(symbol);
        dest.writeString(company);
        dest.writeString(dateConfirmed);
        dest.writeString(periodEnd);
        dest.writeString(marketTime);
        // The date is reduced to its millisecond instant through getTime, so startDate must be
        // non-null, as the constructor declares.
        dest.writeLong(startDate.getTime());
        // The three doubles follow in the order consensus, non-GAAP actual, GAAP actual. Since
        // they share a type, swapping them on one side only would mislabel the figures without any
        // error.
        dest.writeDouble(nonGaapConsensus);
        dest.writeDouble(nonGaapActual);
        dest.writeDouble(gaapActual);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<EarningItem> CREATOR = new Creator<EarningItem>() {
        @Override
        public EarningItem createFromParcel(Parcel source) {
            // Reads mirror writeToParcel: five strings, one long, then three doubles.
            final String symbol = source.readString();
            final String company = source.readString();
            final String dateConfirmed = source.readString();
            final String periodEnd = source.readString();
            final String marketTime = source.readString();
            // The long becomes a new Date holding only the instant, with no time zone information.
            final Date startDate = new Date(source.readLong());
            final double nonGaapConsensus = source.readDouble();
            final double nonGaapActual = source.readDouble();
            final double gaapActual = source.readDouble();
            return new EarningItem(symbol, company, dateConfirmed, periodEnd, marketTime, startDate, nonGaapConsensus, nonGaapActual, gaapActual);
        }

        @Override
        public EarningItem[] newArray(int size) {
            return new EarningItem[size];
        }
    };

}
