/*
 * Stores one economic event as eight text fields plus a Date, and serializes them through an
 * Android Parcel. The constructor, writeToParcel, createFromParcel and toString all use the same
 * field order, time through forecast and then date, and the parcel reader depends on that order
 * matching the writer exactly. Inserting or moving a field means changing the writer and the
 * reader together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * <ul>
 *     <li>time: Time (18:30)</li>
 *     <li>economicsRelease: Headline</li>
 *     <li>forValue: For</li>
 *     <li>actual: Actual figure</li>
 *     <li>revisedFrom: Previous revision, or previous actual if revised</li>
 *     <li>consensus: Market consensus figure</li>
 *     <li>actualPrior: The previous actual</li>
 *     <li>forecast: This event's forecast figure from brokerage</li>
 *     <li>date: Date object for the event date</li>
 * </ul>
 */
public final class EconomicsItem implements Parcelable {

    /*package*/ final String time;

    /*package*/ final String economicsRelease;

    /*package*/ final String forValue;

    /*package*/ final String actual;

    /*package*/ final String revisedFrom;

    /*package*/ final String consensus;

    /*package*/ final String actualPrior;

    /*package*/ final String forecast;

    /*package*/ final Date date;

    public EconomicsItem(
            @Nonnull String time,
            @Nonnull String economicsRelease,
            @Nonnull String forValue,
            @Nonnull String actual,
            @Nonnull String revisedFrom,
            @Nonnull String consensus,
            @Nonnull String actualPrior,
            @Nonnull String forecast,
            @Nonnull Date date) {
        this.time = time;
        this.economicsRelease = economicsRelease;
        this.forValue = forValue;
        this.actual = actual;
        this.revisedFrom = revisedFrom;
        this.consensus = consensus;
        this.actualPrior = actualPrior;
        this.forecast = forecast;
        this.date = date;
    }

    @Nonnull
    public String getTime() {
        return time;
    }

    @Nonnull
    public String getEconomicsRelease() {
        return economicsRelease;
    }

    @Nonnull
    public String getForValue() {
        return forValue;
    }

    @Nonnull
    public String getActual() {
        return actual;
    }

    @Nonnull
    public String getRevisedFrom() {
        return revisedFrom;
    }

    @Nonnull
    public String getConsensus() {
        return consensus;
    }

    @Nonnull
    public String getActualPrior() {
        return actualPrior;
    }

    @Nonnull
    public String getForecast() {
        return forecast;
    }

    /**
     * Returns the stored Date instance itself, so a caller that mutates it changes this item's
     * date.
     */
    @Nonnull
    public Date getDate() {
        return date;
    }

    @Override
    public String toString() {
        return "EconomicsItem{"
                + "time=" + time
                + "," + "economicsRelease=" + economicsRelease
                + "," + "forValue=" + forValue
                + "," + "actual=" + actual
                + "," + "revisedFrom=" + revisedFrom
                + "," + "consensus=" + consensus
                + "," + "actualPrior=" + actualPrior
                + "," + "forecast=" + forecast
                + "," + "date=" + date
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // writeString accepts null and the matching readString returns null, so a null string
        // survives the round trip even though the constructor marks it @Nonnull.
        out.writeString(time);
        out.writeString(economicsRelease);
        out.writeString(forValue);
        out.writeString(actual);
        out.writeString(revisedFrom);
        out.writeString(consensus);
        out.writeString(actualPrior);
        out.writeString(forecast);
        // The date goes out as milliseconds since the epoch; this dereferences date, so an item
        // built with a null date throws NullPointerException here.
        out.writeLong(date.getTime());
    }

    /**
     * Parcel finds this public static field by name to rebuild items, including those read inside
     * Economics through readList.
     */
    public static final Parcelable.Creator<EconomicsItem> CREATOR
            = new Parcelable.Creator<EconomicsItem>() {
        @Override
        public EconomicsItem createFromParcel(Parcel in) {
            final String time = in.readString();
            final String economicsRelease = in.readString();
            final String forValue = in.readString();
            final String actual = in.readString();
            final String revisedFrom = in.readString();
            final String consensus = in.readString();
            final String actualPrior = in.readString();
            final String forecast = in.readString();
            // Builds a fresh Date from the stored milliseconds: a date written as 1000 comes back
            // as a new Date one second after the epoch, equal to the original but not the same
            // object.
            final Date date = new Date(in.readLong());
            return new EconomicsItem(time, economicsRelease, forValue, actual, revisedFrom, consensus, actualPrior, forecast, date);
        }

        @Override
        public EconomicsItem[] newArray(int size) {
            return new EconomicsItem[size];
        }
    };
}
