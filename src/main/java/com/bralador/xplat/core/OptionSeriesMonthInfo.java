/*
 * Immutable description of one option series for an expiration date: the date, days to expiry, a
 * text description, the contract multiplier, two boolean kind flags and the settlement type. It is
 * passed between Android components through Parcel. writeToParcel emits the seven values in
 * declaration order, and CREATOR reads them back in that order for the constructor.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Represents the option series for a given expiration date.
 */
public final class OptionSeriesMonthInfo implements Parcelable {

    /**
     * The getter returns this same mutable Date, so a caller that alters it alters this object.
     */
    @Nonnull final Date expirationDate;
    final long daysToExpiration;
    @Nonnull final String optionSeriesDescription;
    final long multiplier;
    final boolean isStandard;
    final boolean isMini;
    @Nonnull final SettlementType settlementType;

    public OptionSeriesMonthInfo(@Nonnull Date expirationDate,
                                 long daysToExpiration,
                                 @Nonnull String optionSeriesDescription,
                                 long multiplier,
                                 boolean isStandard,
                                 boolean isMini,
                                 @Nonnull SettlementType settlementType) {
        this.expirationDate = expirationDate;
        this.daysToExpiration = daysToExpiration;
        this.optionSeriesDescription = optionSeriesDescription;
        this.multiplier = multiplier;
        this.isStandard = isStandard;
        this.isMini = isMini;
        this.settlementType = settlementType;
    }

    @Nonnull
    public Date getExpirationDate() {
        return expirationDate;
    }

    public long getDaysToExpiration() {
        return daysToExpiration;
    }

    @Nonnull
    public String getOptionSeriesDescription() {
        return optionSeriesDescription;
    }

    public long getMultiplier() {
        return multiplier;
    }

    public boolean getIsStandard() {
        return isStandard;
    }

    public boolean getIsMini() {
        return isMini;
    }

    @Nonnull
    public SettlementType getSettlementType() {
        return settlementType;
    }

    /**
     * expirationDate appears via Date.toString, which formats in the default time zone.
     */
    @Override
    public String toString() {
        return "OptionSeriesMonthInfo{" +
                "expirationDate=" + expirationDate +
                ",daysToExpiration=" + daysToExpiration +
                ",optionSeriesDescription=" + optionSeriesDescription +
                ",multiplier=" + multiplier +
                ",isStandard=" + isStandard +
                ",isMini=" + isMini +
                ",settlementType=" + settlementType +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The sequence below is the parcel layout and must match createFromParcel read for read;
        // the date goes as epoch milliseconds.
        dest.writeLong(expirationDate.getTime());
        dest.writeLong(daysToExpiration);
        dest.writeString(optionSeriesDescription);
        dest.writeLong(multiplier);
        // Each flag is written as an int, 1 for true and 0 for false.
        dest.writeInt(isStandard ? 1 : 0);
        dest.writeInt(isMini ? 1 : 0);
        // SettlementType is stored by ordinal, so its constants must keep their declaration order
        // for parcels to decode to the same value.
        dest.writeInt(settlementType.ordinal());
    }

    public static final Creator<OptionSeriesMonthInfo> CREATOR = new Creator<OptionSeriesMonthInfo>() {
        @Override
        public OptionSeriesMonthInfo createFromParcel(Parcel source) {

            // A new Date is built from the stored milliseconds, so the copy shares no Date with
            // the source object.
            Date expirationDate = new Date(source.readLong());
            long daysToExpiration = source.readLong();
            String optionSeriesDescription = source.readString();
            long multiplier = source.readLong();
            boolean isStandard = source.readByte() != 0;
            boolean isMini = source.readByte() != 0;
            // Indexes values() with the stored ordinal; an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            SettlementType settlementType = SettlementType.values()[source.readInt()];

            return new OptionSeriesMonthInfo(
                expirationDate,
                daysToExpiration,
                optionSeriesDescription,
                multiplier,
                isStandard,
                isMini,
                settlementType
            );
        }

        // Lets Parcel allocate typed arrays; the slots start as null.
        @Override
        public OptionSeriesMonthInfo[] newArray(int size) {
            return new OptionSeriesMonthInfo[size];
        }
    };

}
