/*
 * Immutable snapshot of one option contract: a nested Quote for the general market data plus
 * contract terms such as strike, expiry, put or call side, the Greeks, multiplier and settlement
 * details. Every value is set once in the constructor and exposed through getters, and the class
 * moves between Android components through Parcel. writeToParcel flattens the fields into a fixed
 * sequence of primitives, encoding the Date as epoch milliseconds and each enum by ordinal.
 * CREATOR reads that sequence back in the same field order and passes the values to the
 * constructor.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

/**
 * Represents a quote for an option.
 *
 * <p>This contains information about an option contract unique to options (e.g. expiration date,
 * strike price, etc.) as well as the base {@link Quote}.
 */
public final class OptionQuote implements Parcelable {

    /**
     * Nested Parcelable holding the general quote fields; it is written first and read first.
     */
    @Nonnull final Quote base;

    final double strikePrice;
    final double openInterest;
    /**
     * Mutable Date shared by reference: the getter returns this same instance, so a caller that
     * changes it changes this quote.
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
     * Held as a long and parcelled with writeLong, whereas OptionQuoteData holds its same-named
     * value as an int.
     */
    final long daysToExpiration;
    final boolean inTheMoneyFlag;
    final boolean nearTheMoneyFlag;
    @Nonnull final String optionDescription;
    @Nonnull final DeliveryType optionDeliveryType;
    @Nonnull final SettlementType settlementType;

    public OptionQuote(@Nonnull Quote base,
                       double strikePrice,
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
                       long daysToExpiration,
                       boolean inTheMoneyFlag,
                       boolean nearTheMoneyFlag,
                       @Nonnull String optionDescription,
                       @Nonnull DeliveryType optionDeliveryType,
                       @Nonnull SettlementType settlementType) {
        this.base = base;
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
        this.inTheMoneyFlag = inTheMoneyFlag;
        this.nearTheMoneyFlag = nearTheMoneyFlag;
        this.optionDescription = optionDescription;
        this.optionDeliveryType = optionDeliveryType;
        this.settlementType = settlementType;
    }

    @Nonnull
    public Quote getBase() {
        return base;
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

    public long getDaysToExpiration() {
        return daysToExpiration;
    }

    public boolean getInTheMoneyFlag() {
        return inTheMoneyFlag;
    }

    public boolean getNearTheMoneyFlag() {
        return nearTheMoneyFlag;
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

    /**
     * Joins every field into one line; base contributes its own toString, and expirationDate
     * prints through Date.toString in the default time zone.
     */
    @Override
    public String toString() {
        return "OptionQuote{" +
                "base=" + base +
                ",strikePrice=" + strikePrice +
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
                ",inTheMoneyFlag=" + inTheMoneyFlag +
                ",nearTheMoneyFlag=" + nearTheMoneyFlag +
                ",optionDescription=" + optionDescription +
                ",optionDeliveryType=" + optionDeliveryType +
                ",settlementType=" + settlementType +
                "}";
    }

    /**
     * Zero because none of the fields carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // The sequence of writes below is the parcel layout. Adding, removing or reordering a
        // field here needs the same change in createFromParcel, or every later value is read from
        // the wrong offset.
        dest.writeParcelable(base, flags);
        dest.writeDouble(strikePrice);
        dest.writeDouble(openInterest);
        // Only the instant survives, as milliseconds since the epoch; the reader builds a new Date
        // from it, so the restored quote does not share the original Date object.
        dest.writeLong(expirationDate.getTime());
        dest.writeString(underlyingSymbol);
        // Enums travel by ordinal, so reordering or inserting constants in PutCallIndicator
        // changes what a previously written parcel decodes to; for example, ordinal 1 always
        // becomes whatever constant is second in values().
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
        dest.writeLong(daysToExpiration);
        // Booleans are written as ints, 1 for true and 0 for false.
        dest.writeInt(inTheMoneyFlag ? 1 : 0);
        dest.writeInt(nearTheMoneyFlag ? 1 : 0);
        dest.writeString(optionDescription);
        // Uses the same ordinal encoding as putCallIndicator, so the DeliveryType and
        // SettlementType constants must keep their declaration order.
        dest.writeInt(optionDeliveryType.ordinal());
        dest.writeInt(settlementType.ordinal());
    }

    public static final Creator<OptionQuote> CREATOR = new Creator<OptionQuote>() {
        // Rebuilds a quote by reading values in the field order that writeToParcel writes them,
        // then calls the constructor once all of them are in hand.
        @Override
        public OptionQuote createFromParcel(Parcel source) {

            // Quote's class loader lets readParcelable find Quote.CREATOR from the class name
            // stored by writeParcelable.
            Quote base = source.readParcelable(Quote.class.getClassLoader());
            double strikePrice = source.readDouble();
            double openInterest = source.readDouble();
            Date expirationDate = new Date(source.readLong());
            String underlyingSymbol = source.readString();
            // values() is indexed by the stored ordinal; an int outside 0 to values().length - 1
            // throws ArrayIndexOutOfBoundsException.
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
            long daysToExpiration = source.readLong();
            boolean inTheMoneyFlag = source.readByte() != 0;
            boolean nearTheMoneyFlag = source.readByte() != 0;
            String optionDescription = source.readString();
            DeliveryType optionDeliveryType = DeliveryType.values()[source.readInt()];
            SettlementType settlementType = SettlementType.values()[source.readInt()];

            // Arguments follow the constructor's parameter order, which here matches the read
            // order above.
            return new OptionQuote(
                base,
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
                inTheMoneyFlag,
                nearTheMoneyFlag,
                optionDescription,
                optionDeliveryType,
                settlementType
            );
        }

        // Lets Parcel build typed arrays of quotes; the slots start as null.
        @Override
        public OptionQuote[] newArray(int size) {
            return new OptionQuote[size];
        }
    };

}
