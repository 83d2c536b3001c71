/*
 * Holds a fixed snapshot of an equity's fundamentals, earnings figures and descriptive text, and
 * moves it between Android components as a Parcelable. The constructor fills every final field,
 * the getters hand the stored values back, and toString prints each field by name. writeToParcel
 * flattens the fields in a fixed order and turns both dates into epoch milliseconds.
 * CREATOR.createFromParcel reads them back in that same order and passes them straight into the
 * constructor. Nothing in the parcel labels the values, so adding, removing or reordering a field
 * means changing the constructor, writeToParcel and createFromParcel together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Every field is final, so the field references cannot be reassigned once an instance is built.
 */
public final class EquityOverviewQuoteData implements Parcelable {
    final double annualDividend;
    final double beta;
    final double dividendYield;
    final double epsttm;
    /**
     * Kept as a Date in memory but written to the parcel as milliseconds since the epoch, so it
     * must be non-null by the time writeToParcel calls getTime on it.
     */
    final Date exDivDate;
    final double historicalVolatility;
    final double impliedVolatility;
    final double institutionalPercentHeldMrq;
    /**
     * marketCap and sharesOut are longs and travel with writeLong/readLong, unlike the double
     * fields around them.
     */
    final long marketCap;
    /**
     * The earnings date, quarter and range fields are plain strings, so no date parsing or
     * checking happens here and they pass through exactly as received.
     */
    final String nextEarningsEstFyQtr;
    final String nextEarningsEstDate;
    final double nextEarningsEstAmount;
    final String nextEarningsEstRange;
    final String mostRecentEarningsActualFyQtr;
    final String mostRecentEarningsActualDate;
    final double mostRecentEarningsActualAmount;
    final String mostRecentEarningsActualRange;
    final double peRatio;
    final double percentHeldByInstitution;
    final String ratingsBsRatio;
    final long sharesOut;
    final double shortInterestAsPctFloat;
    /**
     * Parceled the same way as exDivDate, as a millisecond long, and rebuilt as a new Date on
     * read.
     */
    final Date shortInterestDate;
    final String style;
    final String businessSummary;
    final String industry;
    final String sector;
    final String volumeContext;
    final double tenDayAverageVolume;

    public EquityOverviewQuoteData(double annualDividend, double beta, double dividendYield, double epsttm, @Nonnull Date exDivDate, double historicalVolatility, double impliedVolatility, double institutionalPercentHeldMrq, long marketCap, @Nonnull String nextEarningsEstFyQtr, @Nonnull String nextEarningsEstDate, double nextEarningsEstAmount, @Nonnull String nextEarningsEstRange, @Nonnull String mostRecentEarningsActualFyQtr, @Nonnull String mostRecentEarningsActualDate, double mostRecentEarningsActualAmount, @Nonnull String mostRecentEarningsActualRange, double peRatio, double percentHeldByInstitution, @Nonnull String ratingsBsRatio, long sharesOut, double shortInterestAsPctFloat, @Nonnull Date shortInterestDate, @Nonnull String style, @Nonnull String businessSummary, @Nonnull String industry, @Nonnull String sector, @Nonnull String volumeContext, double tenDayAverageVolume) {
        this.annualDividend =  annualDividend;
        this.beta =  beta;
        this.dividendYield =  dividendYield;
        this.epsttm =  epsttm;
        this.exDivDate =  exDivDate;
        this.historicalVolatility =  historicalVolatility;
        this.impliedVolatility =  impliedVolatility;
        this.institutionalPercentHeldMrq =  institutionalPercentHeldMrq;
        this.marketCap =  marketCap;
        this.nextEarningsEstFyQtr =  nextEarningsEstFyQtr;
        this.nextEarningsEstDate =  nextEarningsEstDate;
        this.nextEarningsEstAmount =  nextEarningsEstAmount;
        this.nextEarningsEstRange =  nextEarningsEstRange;
        this.mostRecentEarningsActualFyQtr =  mostRecentEarningsActualFyQtr;
        this.mostRecentEarningsActualDate =  mostRecentEarningsActualDate;
        this.mostRecentEarningsActualAmount =  mostRecentEarningsActualAmount;
        this.mostRecentEarningsActualRange =  mostRecentEarningsActualRange;
        this.peRatio =  peRatio;
        this.percentHeldByInstitution =  percentHeldByInstitution;
        this.ratingsBsRatio =  ratingsBsRatio;
        this.sharesOut =  sharesOut;
        this.shortInterestAsPctFloat =  shortInterestAsPctFloat;
        this.shortInterestDate =  shortInterestDate;
        this.style =  style;
        this.businessSummary =  businessSummary;
        this.industry =  industry;
        this.sector =  sector;
        this.volumeContext =  volumeContext;
        this.tenDayAverageVolume =  tenDayAverageVolume;
    }

    public double getAnnualDividend() {
        return annualDividend;
    }
    public double getBeta() {
        return beta;
    }
    public double getDividendYield() {
        return dividendYield;
    }
    public double getEpsttm() {
        return epsttm;
    }
    /**
     * Returns the stored Date object itself rather than a copy, so changes made through it are
     * seen by this instance and by any later parcel write.
     */
    @Nonnull
    public Date getExDivDate() {
        return exDivDate;
    }
    public double getHistoricalVolatility() {
        return historicalVolatility;
    }
    public double getImpliedVolatility() {
        return impliedVolatility;
    }
    public double getInstitutionalPercentHeldMrq() {
        return institutionalPercentHeldMrq;
    }
    public long getMarketCap() {
        return marketCap;
    }
    @Nonnull
    public String getNextEarningsEstFyQtr() {
        return nextEarningsEstFyQtr;
    }
    @Nonnull
    public String getNextEarningsEstDate() {
        return nextEarningsEstDate;
    }
    public double getNextEarningsEstAmount() {
        return nextEarningsEstAmount;
    }
    @Nonnull
    public String getNextEarningsEstRange() {
        return nextEarningsEstRange;
    }
    @Nonnull
    public String getMostRecentEarningsActualFyQtr() {
        return mostRecentEarningsActualFyQtr;
    }
    @Nonnull
    public String getMostRecentEarningsActualDate() {
        return mostRecentEarningsActualDate;
    }
    public double getMostRecentEarningsActualAmount() {
        return mostRecentEarningsActualAmount;
    }
    @Nonnull
    public String getMostRecentEarningsActualRange() {
        return mostRecentEarningsActualRange;
    }
    public double getPeRatio() {
        return peRatio;
    }
    public double getPercentHeldByInstitution() {
        return percentHeldByInstitution;
    }
    @Nonnull
    public String getRatingsBsRatio() {
        return ratingsBsRatio;
    }
    public long getSharesOut() {
        return sharesOut;
    }
    public double getShortInterestAsPctFloat() {
        return shortInterestAsPctFloat;
    }
    @Nonnull
    public Date getShortInterestDate() {
        return shortInterestDate;
    }
    @Nonnull
    public String getStyle() {
        return style;
    }
    @Nonnull
    public String getBusinessSummary() {
        return businessSummary;
    }
    @Nonnull
    public String getIndustry() {
        return industry;
    }
    @Nonnull
    public String getSector() {
        return sector;
    }
    @Nonnull
    public String getVolumeContext() {
        return volumeContext;
    }
    public double getTenDayAverageVolume() {
        return tenDayAverageVolume;
    }

    /**
     * Builds a debug string of name=value pairs separated by commas; Dates use Date.toString and
     * doubles use Java's default formatting, so a beta of 1.2 prints as beta=1.2.
     */
    @Override
    public String toString() {
        return "EquityOverviewQuoteData{" +
                "annualDividend" + "=" + annualDividend + "," +
                "beta" + "=" + beta + "," +
                "dividendYield" + "=" + dividendYield + "," +
                "epsttm" + "=" + epsttm + "," +
                "exDivDate" + "=" + exDivDate + "," +
                "historicalVolatility" + "=" + historicalVolatility + "," +
                "impliedVolatility" + "=" + impliedVolatility + "," +
                "institutionalPercentHeldMrq" + "=" + institutionalPercentHeldMrq + "," +
                "marketCap" + "=" + marketCap + "," +
                "nextEarningsEstFyQtr" + "=" + nextEarningsEstFyQtr + "," +
                "nextEarningsEstDate" + "=" + nextEarningsEstDate + "," +
                "nextEarningsEstAmount" + "=" + nextEarningsEstAmount + "," +
                "nextEarningsEstRange" + "=" + nextEarningsEstRange + "," +
                "mostRecentEarningsActualFyQtr" + "=" + mostRecentEarningsActualFyQtr + "," +
                "mostRecentEarningsActualDate" + "=" + mostRecentEarningsActualDate + "," +
                "mostRecentEarningsActualAmount" + "=" + mostRecentEarningsActualAmount + "," +
                "mostRecentEarningsActualRange" + "=" + mostRecentEarningsActualRange + "," +
                "peRatio" + "=" + peRatio + "," +
                "percentHeldByInstitution" + "=" + percentHeldByInstitution + "," +
                "ratingsBsRatio" + "=" + ratingsBsRatio + "," +
                "sharesOut" + "=" + sharesOut + "," +
                "shortInterestAsPctFloat" + "=" + shortInterestAsPctFloat + "," +
                "shortInterestDate" + "=" + shortInterestDate + "," +
                "style" + "=" + style + "," +
                "businessSummary" + "=" + businessSummary + "," +
                "industry" + "=" + industry + "," +
                "sector" + "=" + sector + "," +
                "volumeContext" + "=" + volumeContext + "," +
                "tenDayAverageVolume" + "=" + tenDayAverageVolume +
        "}";
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel carries no special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields one after another with no tags or lengths, so the reader depends purely on
     * position; the flags argument is not used. For example, swapping the writes of beta and
     * dividendYield would silently swap those two values on the receiving side.
     */
    @Override
    public void writeToParcel(@Nonnull Parcel out, int flags) {
        out.writeDouble(annualDividend);
        out.writeDouble(beta);
        out.writeDouble(dividendYield);
        out.writeDouble(epsttm);
        // Only the millisecond instant is written, so the receiver gets an equal but separate Date
        // object.
        out.writeLong(exDivDate.getTime());
        out.writeDouble(historicalVolatility);
        out.writeDouble(impliedVolatility);
        out.writeDouble(institutionalPercentHeldMrq);
        out.writeLong(marketCap);
        out.writeString(nextEarningsEstFyQtr);
        out.writeString(nextEarningsEstDate);
        out.writeDouble(nextEarningsEstAmount);
        out.writeString(nextEarningsEstRange);
        out.writeString(mostRecentEarningsActualFyQtr);
        out.writeString(mostRecentEarningsActualDate);
        out.writeDouble(mostRecentEarningsActualAmount);
        out.writeString(mostRecentEarningsActualRange);
        out.writeDouble(peRatio);
        out.writeDouble(percentHeldByInstitution);
        out.writeString(ratingsBsRatio);
        out.writeLong(sharesOut);
        out.writeDouble(shortInterestAsPctFloat);
        out.writeLong(shortInterestDate.getTime());
        out.writeString(style);
        out.writeString(businessSummary);
        out.writeString(industry);
        out.writeString(sector);
        out.writeString(volumeContext);
        out.writeDouble(tenDayAverageVolume);
    }

    /**
     * Must stay a public static field named CREATOR, because Android's Parcel looks it up by that
     * name to recreate instances.
     */
    public final static Parcelable.Creator<EquityOverviewQuoteData> CREATOR = new Parcelable.Creator<EquityOverviewQuoteData>() {
        @Override
        public EquityOverviewQuoteData[] newArray(int size) {
            return new EquityOverviewQuoteData[size];
        }

        @Override
        public EquityOverviewQuoteData createFromParcel(@Nonnull Parcel in) {
            // Relies on Java evaluating arguments left to right, so each read consumes the next
            // value in write order; both Dates are rebuilt from their millisecond longs.
            return new EquityOverviewQuoteData(in.readDouble(), in.readDouble(), in.readDouble(), in.readDouble(), new Date(in.readLong()), in.readDouble(), in.readDouble(), in.readDouble(), in.readLong(), in.readString(), in.readString(), in.readDouble(), in.readString(), in.readString(), in.readString(), in.readDouble(), in.readString(), in.readDouble(), in.readDouble(), in.readString(), in.readLong(), in.readDouble(), new Date(in.readLong()), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readDouble());
        }
    };
}
