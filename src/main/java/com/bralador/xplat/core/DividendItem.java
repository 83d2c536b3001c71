/*
 * Holds one dividend row, made of symbol, company, group and type text, an amount and four dates,
 * and parcels them as a fixed sequence. writeToParcel writes the four strings, the double, and
 * each date as its epoch-millisecond long. CREATOR reads the same nine values in the same order
 * and wraps each long back in a new Date. There are no presence flags, so every field is treated
 * as required, and the write and read sequences must stay aligned field for field. Dividends
 * carries these items in its list.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Dividends Item
 */
public final class DividendItem implements Parcelable {

    /**
     * Dividend Symbol
     */
    final String symbol;

    /**
     * Company Name
     */
    final String company;

    /**
     * Dividend Group
     */
    final String dividendGroup;

    /**
     * Dividend Type
     */
    final String dividendType;

    /**
     * Dividend Amount
     */
    final double amount;

    /**
     * Ex Dividend Date
     */
    final Date dateExDividend;

    /**
     * Declaration Date
     */
    final Date dateDeclared;

    /**
     * Payment Date
     */
    final Date datePayment;

    /**
     * Record Date
     */
    final Date dateRecord;

    /**
     * Each argument is stored directly, and the Date objects are not copied, so changing a passed
     * Date later also changes this item. The getters return those same Date references.
     */
    public DividendItem(
            @Nonnull String symbol, @Nonnull String company,
            @Nonnull String dividendGroup, @Nonnull String dividendType, double amount,
            @Nonnull Date dateExDividend, @Nonnull Date dateDeclared,
            @Nonnull Date datePayment, @Nonnull Date dateRecord) {
        this.symbol = symbol;
        this.company = company;
        this.dividendGroup = dividendGroup;
        this.dividendType = dividendType;
        this.amount = amount;
        this.dateExDividend = dateExDividend;
        this.dateDeclared = dateDeclared;
        this.datePayment = datePayment;
        this.dateRecord = dateRecord;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public String getCompany() {
        return company;
    }

    @Nonnull
    public String getDividendGroup() {
        return dividendGroup;
    }

    @Nonnull
    public String getDividendType() {
        return dividendType;
    }

    public double getAmount() {
        return amount;
    }

    @Nonnull
    public Date getDateExDividend() {
        return dateExDividend;
    }

    @Nonnull
    public Date getDateDeclared() {
        return dateDeclared;
    }

    @Nonnull
    public Date getDatePayment() {
        return datePayment;
    }

    @Nonnull
    public Date getDateRecord() {
        return dateRecord;
    }

    /**
     * Dates are rendered by Date.toString, which uses the JVM default time zone, so the text can
     * differ between devices while the stored instants stay the same.
     */
    @Override
    public String toString() {
        return "DividendItem{" +
                "symbol=" + symbol +
                ",company=" + company +
                ",dividendGroup=" + dividendGroup +
                ",dividendType=" + dividendType +
                ",amount=" + amount +
                ",dateExDividend=" + dateExDividend +
                ",dateDeclared=" + dateDeclared +
                ",datePayment=" + datePayment +
                ",dateRecord=" + dateRecord +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(symbol);
        dest.writeString(company);
        dest.writeString(dividendGroup);
        dest.writeString(dividendType);
        // The amount is written as an eight-byte double between the strings and the dates, and
        // moving it would shift every later read.
        dest.writeDouble(amount);
        // Each date is reduced to its millisecond instant through getTime, so every date must be
        // non-null, as the constructor annotations require.
        dest.writeLong(dateExDividend.getTime());
        dest.writeLong(dateDeclared.getTime());
        dest.writeLong(datePayment.getTime());
        dest.writeLong(dateRecord.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<DividendItem> CREATOR = new Creator<DividendItem>() {
        @Override
        public DividendItem createFromParcel(Parcel source) {
            // Reads follow the write order exactly: four strings, then the double, then four
            // longs.
            final String symbol = source.readString();
            final String company = source.readString();
            final String dividendGroup = source.readString();
            final String dividendType = source.readString();
            final double amount = source.readDouble();
            // Each long becomes a fresh Date holding only the instant, with no time zone. For
            // example, 0 yields the epoch instant.
            final Date dateExDividend = new Date(source.readLong());
            final Date dateDeclared = new Date(source.readLong());
            final Date datePayment = new Date(source.readLong());
            final Date dateRecord = new Date(source.readLong());
            return new DividendItem(symbol, company, dividendGroup, dividendType, amount, dateExDividend, dateDeclared, datePayment, dateRecord);
        }

        @Override
        public DividendItem[] newArray(int size) {
            return new DividendItem[size];
        }
    };

}
