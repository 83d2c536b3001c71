/*
 * Holds one option expiration series: its date and days to expiry, contract sizing, the standard
 * and mini flags, delivery and settlement terms, cash amounts, a deliverables map and the list of
 * option pairs. It is Parcelable, so Android components can pass it to one another. The
 * constructor stores every argument reference as given, and the getters hand back those same
 * references. The map, the list and the Date therefore stay shared with whoever built the object.
 * writeToParcel and CREATOR must keep their field sequences aligned, because a Parcel carries no
 * field names and the enums travel as bare ordinals.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.annotation.Nonnull;

public final class OptionSeriesMonths implements Parcelable {
    @Nonnull
    final Date expirationDate;

    final long daysToExpiration;

    final long multiplier;

    final long sharesPerContract;

    @Nonnull
    final String optionSeriesDescription;

    final boolean isStandard;

    final boolean isMini;

    @Nonnull
    final DeliveryType deliveryType;

    @Nonnull
    final SettlementType settlementType;

    @Nonnull
    final String deliverableNote;

    final double CILDollarAmount;

    final double OPCashDollarAmount;

    final boolean indexOptionFlag;

    /**
     * Keyed by String with Long values. It is written with Parcel.writeMap, so every key and value
     * must be a type that Parcel's generic value encoding supports.
     */
    final HashMap<String, Long> deliverables;

    /**
     * Written with writeList, so each OptionPairs element must be a type Parcel can write. It is
     * read back using the OptionPairs class loader.
     */
    final ArrayList<OptionPairs> optionPairs;

    public OptionSeriesMonths(@Nonnull Date expirationDate, long daysToExpiration, long multiplier, long sharesPerContract, @Nonnull String optionSeriesDescription, boolean isStandard, boolean isMini, @Nonnull DeliveryType deliveryType, @Nonnull SettlementType settlementType, @Nonnull String deliverableNote , double CILDollarAmount, double OPCashDollarAmount, boolean indexOptionFlag, @Nonnull HashMap<String, Long> deliverables, @Nonnull ArrayList<OptionPairs> optionPairs) {
        this.expirationDate = expirationDate;
        this.daysToExpiration = daysToExpiration;
        this.multiplier = multiplier;
        this.sharesPerContract = sharesPerContract;
        this.optionSeriesDescription = optionSeriesDescription;
        this.isStandard = isStandard;
        this.isMini = isMini;
        this.deliveryType = deliveryType;
        this.settlementType = settlementType;
        this.deliverableNote = deliverableNote;
        this.CILDollarAmount = CILDollarAmount;
        this.OPCashDollarAmount = OPCashDollarAmount;
        this.indexOptionFlag = indexOptionFlag;
        this.deliverables = deliverables;
        this.optionPairs = optionPairs;
    }

    /**
     * Returns the stored mutable Date itself, so a caller that changes it also changes this
     * object.
     */
    @Nonnull
    public Date getExpirationDate() {
        return expirationDate;
    }

    public long getDaysToExpiration() {
        return daysToExpiration;
    }

    public long getMultiplier() {
        return multiplier;
    }

    public long getSharesPerContract() {
        return sharesPerContract;
    }

    @Nonnull
    public String getOptionSeriesDescription() {
        return optionSeriesDescription;
    }

    public boolean getIsStandard() {
        return isStandard;
    }

    public boolean getIsMini() {
        return isMini;
    }

    @Nonnull
    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    @Nonnull
    public SettlementType getSettlementType() {
        return settlementType;
    }

    @Nonnull
    public String getDeliverableNote() {
        return deliverableNote;
    }

    public double getCILDollarAmount() {
        return CILDollarAmount;
    }

    public double getOPCashDollarAmount() {
        return OPCashDollarAmount;
    }

    public boolean getIndexOptionFlag() {
        return indexOptionFlag;
    }

    /**
     * Returns the live map rather than a copy, so edits show up in this object and in any later
     * parcel write.
     */
    @Nonnull
    public HashMap<String, Long> getDeliverables() {
        return deliverables;
    }

    /**
     * Returns the live list, so the same sharing as getDeliverables applies.
     */
    @Nonnull
    public ArrayList<OptionPairs> getOptionPairs() {
        return optionPairs;
    }


    /**
     * The collections print their entries through each element's own toString.
     */
    @Override
    public String toString() {
        return "OptionSeriesMonths{" +
                "expirationDate=" + expirationDate +
                ",daysToExpiration=" + daysToExpiration +
                ",multiplier=" + multiplier +
                ",sharesPerContract=" + sharesPerContract +
                ",optionSeriesDescription=" + optionSeriesDescription +
                ",isStandard=" + isStandard +
                ",isMini=" + isMini +
                ",deliveryType=" + deliveryType +
                ",settlementType=" + settlementType +
                ",deliverableNote=" + deliverableNote +
                ",CILDollarAmount=" + CILDollarAmount +
                ",OPCashDollarAmount=" + OPCashDollarAmount +
                ",indexOptionFlag=" + indexOptionFlag +
                ",deliverables=" + deliverables +
                ",optionPairs=" + optionPairs +
                "}";
    }

    // Parcelable code
    public static final Parcelable.Creator<OptionSeriesMonths> CREATOR = new Parcelable.Creator<OptionSeriesMonths>() {
        // Java evaluates arguments left to right, so each read consumes the parcel in constructor
        // parameter order. The Date is rebuilt from epoch milliseconds. Enum ordinals index
        // values(): a stored 2 becomes DeliveryType.values()[2], and an ordinal past the end
        // throws ArrayIndexOutOfBoundsException.
        public OptionSeriesMonths createFromParcel(Parcel in) {
            return new OptionSeriesMonths(
                    new Date(in.readLong()),
                    in.readLong(),
                    in.readLong(),
                    in.readLong(),
                    in.readString(),
                    in.readByte() != 0,
                    in.readByte() != 0,
                    DeliveryType.values()[in.readInt()],
                    SettlementType.values()[in.readInt()],
                    in.readString(),
                    in.readDouble(),
                    in.readDouble(),
                    in.readByte() != 0,
                    readDeliverables(in),
                    readOptionPairs(in));
        }

        // Reads into a fresh map so a missing map yields an empty one
        private HashMap<String, Long> readDeliverables(Parcel in) {
            HashMap<String, Long> deliverables = new HashMap();
            in.readMap(deliverables, in.getClass().getClassLoader());
            return deliverables;
        }

        // Reads into a fresh list so a missing list yields an empty one
        private ArrayList<OptionPairs> readOptionPairs(Parcel in) {
            ArrayList<OptionPairs> optionPairs = new ArrayList();
            // readList needs the OptionPairs class loader to instantiate each parcelled element.
            in.readList(optionPairs, OptionPairs.class.getClassLoader());
            return optionPairs;
        }

        // Required by the Parcelable.Creator contract for unparceling typed arrays; every slot
        // starts out null.
        public OptionSeriesMonths[] newArray(int size) {
            return new OptionSeriesMonths[size];
        }

    };

    /**
     * Zero declares that the flattened contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Date is flattened to epoch milliseconds and the enums to their ordinals. Reordering
     * DeliveryType or SettlementType constants changes what earlier parcels decode to. Any change
     * to this sequence must be mirrored in createFromParcel's argument order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(expirationDate.getTime());
        parcel.writeLong(daysToExpiration);
        parcel.writeLong(multiplier);
        parcel.writeLong(sharesPerContract);
        parcel.writeString(optionSeriesDescription);
        parcel.writeInt(isStandard ? 1 : 0);
        parcel.writeInt(isMini ? 1 : 0);
        parcel.writeInt(deliveryType.ordinal());
        parcel.writeInt(settlementType.ordinal());
        parcel.writeString(deliverableNote);
        parcel.writeDouble(CILDollarAmount);
        parcel.writeDouble(OPCashDollarAmount);
        parcel.writeInt(indexOptionFlag ? 1 : 0);
        // writeMap walks the entries and writes each String key and Long value with Parcel's
        // tagged value format.
        parcel.writeMap(deliverables);
        parcel.writeList(optionPairs);
    }

}
