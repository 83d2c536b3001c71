/*
 * Immutable record of one stock split: symbol, company, ratio text and four dates, of which only
 * the payment date may be null. writeToParcel and CREATOR form a matched pair: strings first, then
 * the three required dates as epoch milliseconds, then a presence byte and optional milliseconds
 * for the payment date. The reader must consume fields in exactly that order, or every later field
 * shifts.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class SplitsItem implements Parcelable
{
    final String symbol;
    final String company;
    final String splitRatio;
    final Date dateDeclared;
    final Date dateExDistribution;
    final Date dateRecord;
    /**
     * The only nullable field; both toString and the parcel code handle null here.
     */
    final Date datePayment;

    public SplitsItem(@Nonnull String symbol,
                      @Nonnull String company,
                      @Nonnull String splitRatio,
                      @Nonnull Date dateDeclared,
                      @Nonnull Date dateExDistribution,
                      @Nonnull Date dateRecord,
                      @CheckForNull Date datePayment)
    {
        this.symbol = symbol;
        this.company = company;
        this.splitRatio = splitRatio;
        this.dateDeclared = dateDeclared;
        this.dateExDistribution = dateExDistribution;
        this.dateRecord = dateRecord;
        this.datePayment = datePayment;
    }

    @Nonnull public String getSymbol()
    {
        return symbol;
    }

    @Nonnull public String getCompany()
    {
        return company;
    }

    /**
     * The ratio is kept as text exactly as supplied; nothing here parses it.
     */
    @Nonnull public String getSplitRatio()
    {
        return splitRatio;
    }

    @Nonnull public Date getDateDeclared()
    {
        return dateDeclared;
    }

    @Nonnull public Date getDateExDistribution()
    {
        return dateExDistribution;
    }

    @Nonnull public Date getDateRecord()
    {
        return dateRecord;
    }

    @CheckForNull public Date getDatePayment()
    {
        return datePayment;
    }

    @Override
    public String toString()
    {
        return "SplitsItem{" +
                "symbol=" + symbol +
                ",company=" + company +
                ",splitRatio=" + splitRatio +
                ",dateDeclared=" + dateDeclared +
                ",dateExDistribution=" + dateExDistribution +
                ",dateRecord=" + dateRecord +
                ",datePayment=" + datePayment +
                '}';
    }

    // Begin Parcelable support
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(symbol);
        dest.writeString(company);
        dest.writeString(splitRatio);
        // Dates travel as getTime() milliseconds since the epoch, so a null required date throws
        // NullPointerException here; time zone plays no part because a Date holds only an instant.
        dest.writeLong(dateDeclared.getTime());
        dest.writeLong(dateExDistribution.getTime());
        dest.writeLong(dateRecord.getTime());
        // Marker byte 0 means absent and 1 means a long follows. For example, a null payment date
        // writes just one byte 0, and the reader then skips the long.
        if (datePayment == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(datePayment.getTime());
        }
    }

    public static final Parcelable.Creator<SplitsItem> CREATOR = new Parcelable.Creator<SplitsItem>() {
        public SplitsItem createFromParcel(Parcel in) {
            String symbol = in.readString();
            String company = in.readString();
            String splitRatio = in.readString();
            Date dateDeclared = new Date(in.readLong());
            Date dateExDistribution = new Date(in.readLong());
            Date dateRecord = new Date(in.readLong());
            Date datePayment;
            // Only the exact byte 1 counts as present; any other value yields null without
            // consuming a long.
            if (in.readByte() == 1) {
                datePayment = new Date(in.readLong());
            } else {
                datePayment = null;
            }
            return new SplitsItem(symbol, company, splitRatio, dateDeclared, dateExDistribution, dateRecord, datePayment);
        }

        public SplitsItem[] newArray(int size) {
            return new SplitsItem[size];
        }
    };
    // End Parcelable support
}
