/*
 * Carries the criteria of a trade-finder search: a symbol, the request time, interest rate and
 * yield inputs, a movement direction, and min/max bounds on days to expiration, probability of
 * success and risk. All values sit in final fields that the constructor sets once and the getters
 * read. To cross Android component boundaries the object is parcelled. writeToParcel writes the
 * eleven values in declaration order, turning the Date into epoch milliseconds and the enum into
 * its ordinal. CREATOR.createFromParcel reads them back in that same order and reverses both
 * conversions.
 */
package com.bralador.xplat.core;

import javax.annotation.Nonnull;

public final class TradeFinderQueryWrapper implements android.os.Parcelable {
    final String symbol;

    /**
     * Stored by reference, and java.util.Date is mutable, so if a caller changes the passed Date
     * after construction, this object's value changes too.
     */
    final java.util.Date requestTime;

    final double interestRate;

    final double yieldValue;

    final MovementType movement;

    /**
     * The constructor does not compare the paired bounds, so each min/max pair is kept and
     * parcelled exactly as given.
     */
    final long maximumDaysToExpiration;

    final long minimumDaysToExpiration;

    final double maximumProbabilityOfSuccess;

    final double minimumProbabilityOfSuccess;

    final double maximumRisk;

    final double minimumRisk;

    public TradeFinderQueryWrapper(@Nonnull String symbol,
                                   @Nonnull java.util.Date requestTime,
                                   double interestRate,
                                   double yieldValue,
                                   @Nonnull MovementType movement,
                                   long maximumDaysToExpiration,
                                   long minimumDaysToExpiration,
                                   double maximumProbabilityOfSuccess,
                                   double minimumProbabilityOfSuccess,
                                   double maximumRisk,
                                   double minimumRisk) {

        this.symbol = symbol;
        this.requestTime = requestTime;
        this.interestRate = interestRate;
        this.yieldValue = yieldValue;
        this.movement = movement;
        this.maximumDaysToExpiration = maximumDaysToExpiration;
        this.minimumDaysToExpiration = minimumDaysToExpiration;
        this.maximumProbabilityOfSuccess = maximumProbabilityOfSuccess;
        this.minimumProbabilityOfSuccess = minimumProbabilityOfSuccess;
        this.maximumRisk = maximumRisk;
        this.minimumRisk = minimumRisk;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    @Nonnull
    public java.util.Date getRequestTime() {
        return requestTime;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public double getYieldValue() {
        return yieldValue;
    }

    @Nonnull
    public MovementType getMovement() {
        return movement;
    }

    public long getMaximumDaysToExpiration() {
        return maximumDaysToExpiration;
    }

    public long getMinimumDaysToExpiration() {
        return minimumDaysToExpiration;
    }

    public double getMaximumProbabilityOfSuccess() {
        return maximumProbabilityOfSuccess;
    }

    public double getMinimumProbabilityOfSuccess() {
        return minimumProbabilityOfSuccess;
    }

    public double getMaximumRisk() {
        return maximumRisk;
    }

    public double getMinimumRisk() {
        return minimumRisk;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append("TradeFinderQueryWrapper{")
                .append("symbol=").append(symbol)
                .append(",requestTime=").append(requestTime)
                .append(",interestRate=").append(interestRate)
                .append(",yieldValue=").append(yieldValue)
                .append(",movement=").append(movement)
                .append(",maximumDaysToExpiration=").append(maximumDaysToExpiration)
                .append(",minimumDaysToExpiration=").append(minimumDaysToExpiration)
                .append(",maximumProbabilityOfSuccess=").append(maximumProbabilityOfSuccess)
                .append(",minimumProbabilityOfSuccess=").append(minimumProbabilityOfSuccess)
                .append(",maximumRisk=").append(maximumRisk)
                .append(",minimumRisk=").append(minimumRisk)
                .append('}')
                .toString();
    }

    /**
     * Android requires this public static CREATOR to rebuild instances from a parcel; newArray
     * serves parcelled arrays of this type.
     */
    public static final Creator<TradeFinderQueryWrapper> CREATOR = new Creator<TradeFinderQueryWrapper>() {
        @Override
        public TradeFinderQueryWrapper createFromParcel(android.os.Parcel in) {
            String symbol;
            java.util.Date requestTime;
            double interestRate;
            double yieldValue;
            MovementType movement;
            long maximumDaysToExpiration;
            long minimumDaysToExpiration;
            double maximumProbabilityOfSuccess;
            double minimumProbabilityOfSuccess;
            double maximumRisk;
            double minimumRisk;

            symbol = in.readString();
            // The long is the epoch-millisecond value from Date.getTime(), so the rebuilt Date
            // equals the original to the millisecond; for example, 1000 becomes one second after
            // the epoch.
            requestTime = new java.util.Date(in.readLong());
            interestRate = in.readDouble();
            yieldValue = in.readDouble();
            // The enum travels as its ordinal, so both sides need the same MovementType constant
            // order; for example, 1 maps back to the second constant, and an int outside
            // 0..values().length-1 throws ArrayIndexOutOfBoundsException.
            movement = MovementType.values()[in.readInt()];
            // In each pair the maximum is read before the minimum, matching the write order;
            // swapping them here would invert every range without raising any error.
            maximumDaysToExpiration = in.readLong();
            minimumDaysToExpiration = in.readLong();
            maximumProbabilityOfSuccess = in.readDouble();
            minimumProbabilityOfSuccess = in.readDouble();
            maximumRisk = in.readDouble();
            minimumRisk = in.readDouble();

            return new TradeFinderQueryWrapper(
                    symbol,
                    requestTime,
                    interestRate,
                    yieldValue,
                    movement,
                    maximumDaysToExpiration,
                    minimumDaysToExpiration,
                    maximumProbabilityOfSuccess,
                    minimumProbabilityOfSuccess,
                    maximumRisk,
                    minimumRisk);
        }

        @Override
        public TradeFinderQueryWrapper[] newArray(int size) {
            return new TradeFinderQueryWrapper[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeString(symbol);
        // A null requestTime would throw NullPointerException here, after the symbol is already
        // written, leaving a partly written parcel.
        dest.writeLong(requestTime.getTime());
        dest.writeDouble(interestRate);
        dest.writeDouble(yieldValue);
        // ordinal() ties the parcel to the declaration order of MovementType, so reordering or
        // inserting constants changes which value a reader rebuilds.
        dest.writeInt(movement.ordinal());
        dest.writeLong(maximumDaysToExpiration);
        dest.writeLong(minimumDaysToExpiration);
        dest.writeDouble(maximumProbabilityOfSuccess);
        dest.writeDouble(minimumProbabilityOfSuccess);
        dest.writeDouble(maximumRisk);
        dest.writeDouble(minimumRisk);
    }

}
