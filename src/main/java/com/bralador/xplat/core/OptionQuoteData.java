/*
 * Immutable set of option contract values carried without a nested Quote. Unlike OptionQuote, it
 * holds the underlying's price and has no in-the-money or near-the-money flags. Values are set
 * once by the constructor, read through getters, and parcelled so they can pass between Android
 * components. writeToParcel emits the fields as primitives in declaration order, with the expiry
 * as epoch milliseconds and enums as ordinals, and CREATOR reads them back in that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Represents the quote data for an option.
 */
public final class OptionQuoteData implements Parcelable {

    final double strikePrice;
    final double openInterest;
    /**
     * The getter hands out this same mutable Date, so changes a caller makes to it show up in this
     * object.
     */
    @Nonnull final Date expirationDate;
    @Nonnull final String underlyingSymbol;
    @Nonnull final PutCallIndicator putCallIndicator;
    final double delta;
    final double gamma;
    final double theta;
    final double vega;
    final double rho;
    final double impliedVolatility;
    final double theoriticalValue;
    final long multiplier;
    final double timeValueIndex;
    /**
     * An int here, sent with writeInt, while OptionQuote carries the same-named value as a long,
     * so moving a value from OptionQuote into this class needs a narrowing cast.
     */
    final int daysToExpiration;
    @Nonnull final String optionDescription;
    @Nonnull final DeliveryType optionDeliveryType;
    @Nonnull final SettlementType settlementType;
    /**
     * Last field in both the parcel layout and the constructor, coming after settlementType.
     */
    final double underlyingPrice;

    public OptionQuoteData(double strikePrice,
                           double openInterest,
                           @Nonnull Date expirationDate,
                           @Nonnull String underlyingSymbol,
                           @Nonnull PutCallIndicator putCallIndicator,
                           double delta,
                           double gamma,
                           double theta,
                           double vega,
                           double rho,
                           double impliedVolatility,
                           double theoriticalValue,
                           long multiplier,
                           double timeValueIndex,
                           int daysToExpiration,
                           @Nonnull String optionDescription,
                           @Nonnull DeliveryType optionDeliveryType,
                           @Nonnull SettlementType settlementType,
                           double underlyingPrice) {
        this.strikePrice = strikePrice;
        this.openInterest = openInterest;
        this.expirationDate = expirationDate;
        this.underlyingSymbol = underlyingSymbol;
        this.putCallIndicator = putCallIndicator;
        this.delta = delta;
        this.gamma = gamma;
        this.theta = theta;
        this.vega = vega;
        this.rho = rho;
        this.impliedVolatility = impliedVolatility;
        this.theoriticalValue = theoriticalValue;
        this.multiplier = multiplier;
        this.timeValueIndex = timeValueIndex;
        this.daysToExpiration = daysToExpiration;
        this.optionDescription = optionDescription;
        this.optionDeliveryType = optionDeliveryType;
        this.settlementType = settlementType;
        this.underlyingPrice = underlyingPrice;
    }

    public double getStrikePrice() {
        return strikePrice;
    }

    public double getOpenInterest() {
        return openInterest;
    }

    @Nonnull
    public Date getExpirationDate() {
        return expirationDate;
    }

    @Nonnull
    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    @Nonnull
    public PutCallIndicator getPutCallIndicator() {
        return putCallIndicator;
    }

    public double getDelta() {
        return delta;
    }

    public double getGamma() {
        return gamma;
    }

    public double getTheta() {
        return theta;
    }

    public double getVega() {
        return vega;
    }

    public double getRho() {
        return rho;
    }

    public double getImpliedVolatility() {
        return impliedVolatility;
    }

    public double getTheoriticalValue() {
        return theoriticalValue;
    }

    public long getMultiplier() {
        return multiplier;
    }

    public double getTimeValueIndex() {
        return timeValueIndex;
    }

    public int getDaysToExpiration() {
        return daysToExpiration;
    }

    @Nonnull
    public String getOptionDescription() {
        return optionDescription;
    }

    @Nonnull
    public DeliveryType getOptionDeliveryType() {
        return optionDeliveryType;
    }

    @Nonnull
    public SettlementType getSettlementType() {
        return settlementType;
    }

    public double getUnderlyingPrice() {
        return underlyingPrice;
    }

    /**
     * Single-line dump of all fields; expirationDate prints through Date.toString in the default
     * time zone.
     */
    @Override
    public String toString() {
        return "OptionQuoteData{" +
                "strikePrice=" + strikePrice +
                ",openInterest=" + openInterest +
                ",expirationDate=" + expirationDate +
                ",underlyingSymbol=" + underlyingSymbol +
                ",putCallIndicator=" + putCallIndicator +
                ",delta=" + delta +
                ",gamma=" + gamma +
                ",theta=" + theta +
                ",vega=" + vega +
                ",rho=" + rho +
                ",impliedVolatility=" + impliedVolatility +
                ",theoriticalValue=" + theoriticalValue +
                ",multiplier=" + multiplier +
                ",timeValueIndex=" + timeValueIndex +
                ",daysToExpiration=" + daysToExpiration +
                ",optionDescription=" + optionDescription +
                ",optionDeliveryType=" + optionDeliveryType +
                ",settlementType=" + settlementType +
                ",underlyingPrice=" + underlyingPrice +
                "}";
    }

    /**
     * Zero because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The writes below define the parcel layout and must stay in step with createFromParcel; a
        // change in one without the other shifts every later read.
        dest.writeDouble(strikePrice);
        dest.writeDouble(openInterest);
        // Stored as epoch milliseconds; the reader wraps the value in a fresh Date.
        dest.writeLong(expirationDate.getTime());
        dest.writeString(underlyingSymbol);
        // The enum is stored as its ordinal, so PutCallIndicator's constants must keep their order
        // for a parcel to decode to the same side.
        dest.writeInt(putCallIndicator.ordinal());
        dest.writeDouble(delta);
        dest.writeDouble(gamma);
        dest.writeDouble(theta);
        dest.writeDouble(vega);
        dest.writeDouble(rho);
        dest.writeDouble(impliedVolatility);
        dest.writeDouble(theoriticalValue);
        dest.writeLong(multiplier);
        dest.writeDouble(timeValueIndex);
        // writeInt matches the int field, so the reader must use readInt here, not readLong, to
        // stay aligned with the string that follows.
        dest.writeInt(daysToExpiration);
        dest.writeString(optionDescription);
        dest.writeInt(optionDeliveryType.ordinal());
        dest.writeInt(settlementType.ordinal());
        // Written last; any field appended after it needs a matching read after underlyingPrice in
        // createFromParcel.
        dest.writeDouble(underlyingPrice);
    }

    public static final Creator<OptionQuoteData> CREATOR = new Creator<OptionQuoteData>() {
        // Reads each value in the order writeToParcel wrote it, then passes them all to the
        // constructor.
        @Override
        public OptionQuoteData createFromParcel(Parcel source) {

            double strikePrice = source.readDouble();
            double openInterest = source.readDouble();
            // A fresh Date per read means an unparcelled object never shares its Date instance
            // with the source.
            Date expirationDate = new Date(source.readLong());
            String underlyingSymbol = source.readString();
            // Indexes values() with the stored ordinal; an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            PutCallIndicator putCallIndicator = PutCallIndicator.values()[source.readInt()];
            double delta = source.readDouble();
            double gamma = source.readDouble();
            double theta = source.readDouble();
            double vega = source.readDouble();
            double rho = source.readDouble();
            double impliedVolatility = source.readDouble();
            double theoriticalValue = source.readDouble();
            long multiplier = source.readLong();
            double timeValueIndex = source.readDouble();
            int daysToExpiration = source.readInt();
            String optionDescription = source.readString();
            // DeliveryType and SettlementType decode the same way, by position in values(), so
            // their constant order is part of the format.
            DeliveryType optionDeliveryType = DeliveryType.values()[source.readInt()];
            SettlementType settlementType = SettlementType.values()[source.readInt()];
            double underlyingPrice = source.readDouble();

            return new OptionQuoteData(
                strikePrice,
                openInterest,
                expirationDate,
                underlyingSymbol,
                putCallIndicator,
                delta,
                gamma,
                theta,
                vega,
                rho,
                impliedVolatility,
                theoriticalValue,
                multiplier,
                timeValueIndex,
                daysToExpiration,
                optionDescription,
                optionDeliveryType,
                settlementType,
                underlyingPrice
            );
        }

        // Used by Parcel to allocate typed arrays; every slot starts as null.
        @Override
        public OptionQuoteData[] newArray(int size) {
            return new OptionQuoteData[size];
        }
    };
}
