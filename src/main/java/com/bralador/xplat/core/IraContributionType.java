/*
 * Holds an immutable set of values: four non-null strings, two doubles and a boolean flag. The
 * constructor sets them once, and getters expose them. writeToParcel flattens them into an Android
 * Parcel, and CREATOR.createFromParcel rebuilds an instance by reading them back by position in
 * the same order, so both methods must change together. toString prints every field.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class IraContributionType implements Parcelable {

    @Nonnull
    final String desc;

    /**
     * The year and the deadline below are kept as strings exactly as given; nothing here parses or
     * validates them.
     */
    @Nonnull
    final String year;

    @Nonnull
    final String taxDeadline;

    @Nonnull
    final String contributionCode;

    final double actualDepositAmount;

    /**
     * No check ties this to actualDepositAmount, so the constructor accepts an actual amount above
     * the maximum or any negative value.
     */
    final double maxDepositAmount;

    final boolean isRmdRequired;

    public IraContributionType(
            @Nonnull String desc,
            @Nonnull String year,
            @Nonnull String taxDeadline,
            @Nonnull String contributionCode,
            double actualDepositAmount,
            double maxDepositAmount,
            boolean isRmdRequired) {
        this.desc = desc;
        this.year = year;
        this.taxDeadline = taxDeadline;
        this.contributionCode = contributionCode;
        this.actualDepositAmount = actualDepositAmount;
        this.maxDepositAmount = maxDepositAmount;
        this.isRmdRequired = isRmdRequired;
    }

    @Nonnull
    public String getDesc() {
        return desc;
    }

    @Nonnull
    public String getYear() {
        return year;
    }

    @Nonnull
    public String getTaxDeadline() {
        return taxDeadline;
    }

    @Nonnull
    public String getContributionCode() {
        return contributionCode;
    }

    public double getActualDepositAmount() {
        return actualDepositAmount;
    }

    public double getMaxDepositAmount() {
        return maxDepositAmount;
    }

    public boolean getIsRmdRequired() {
        return isRmdRequired;
    }

    @Override
    public String toString() {
        return "IraContributionType{"
                + "desc=" + desc
                + ",year=" + year
                + ",taxDeadline=" + taxDeadline
                + ",contributionCode=" + contributionCode
                + ",actualDepositAmount=" + actualDepositAmount
                + ",maxDepositAmount=" + maxDepositAmount
                + ",isRmdRequired=" + isRmdRequired
                + "}";
    }


    /**
     * The four strings go first, then the two amounts, then the flag. The reader below consumes
     * them by position in that sequence, so a field added here must be read at the matching point
     * there.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(desc);
        parcel.writeString(year);
        parcel.writeString(taxDeadline);
        parcel.writeString(contributionCode);
        parcel.writeDouble(actualDepositAmount);
        parcel.writeDouble(maxDepositAmount);
        parcel.writeInt(isRmdRequired ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IraContributionType> CREATOR
            = new Parcelable.Creator<IraContributionType>() {
        @Override
        public IraContributionType createFromParcel(Parcel in) {
            // No validation happens on read; whatever values the Parcel yields go straight to the
            // constructor.
            final String desc = in.readString();
            final String year = in.readString();
            final String taxDeadline = in.readString();
            final String contributionCode = in.readString();
            final double actualDepositAmount = in.readDouble();
            final double maxDepositAmount = in.readDouble();
            final boolean isRmdRequired = (in.readByte() != 0);

            return new IraContributionType(desc, year, taxDeadline, contributionCode, actualDepositAmount, maxDepositAmount, isRmdRequired);
        }

        @Override
        public IraContributionType[] newArray(int size) {
            return new IraContributionType[size];
        }
    };
}
