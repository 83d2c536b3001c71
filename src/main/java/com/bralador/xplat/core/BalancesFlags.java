package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Represents a set of balance flags.
 */
public final class BalancesFlags implements Parcelable {

    /** The number of round trips. */
    final int roundTrips;

    /** Whether the account is flagged as day trader. */
    final boolean dayTrader;

    /** Whether the account has closing transactions only. */
    final boolean closingTransactionsOnly;

    /** Whether the account is in potential call. */
    final boolean inPotentialCall;

    /** Whether the account is in call. */
    final boolean inCall;

    /**
     * Creates a new balance flags object.
     *
     * @param roundTrips The number of round trips.
     * @param dayTrader Whether the account is flagged as day trader.
     * @param closingTransactionsOnly Whether the account has closing transactions only.
     * @param inPotentialCall Whether the account is in potential call.
     * @param inCall Whether the account is in call.
     */
    public BalancesFlags(int roundTrips, boolean dayTrader, boolean closingTransactionsOnly, boolean inPotentialCall,
                         boolean inCall) {
        // Plain value holder. No range check is made on roundTrips, so a negative count is kept as
        // given.
        this.roundTrips = roundTrips;
        this.dayTrader = dayTrader;
        this.closingTransactionsOnly = closingTransactionsOnly;
        this.inPotentialCall = inPotentialCall;
        this.inCall = inCall;
    }

    /** The number of round trips. */
    public int getRoundTrips() {
        return this.roundTrips;
    }

    /** Whether the account is flagged as day trader. */
    public boolean getDayTrader() {
        return this.dayTrader;
    }

    /** Whether the account has closing transactions only. */
    public boolean getClosingTransactionsOnly() {
        return this.closingTransactionsOnly;
    }

    /** Whether the account is in potential call. */
    public boolean getInPotentialCall() {
        return this.inPotentialCall;
    }

    /** Whether the account is in call. */
    public boolean getInCall() {
        return this.inCall;
    }

    /**
     * Lists all five flags, so a logged value shows the full flag state at once.
     */
    @Override
    public String toString() {
        return "BalancesFlags{" +
                "roundTrips=" + this.roundTrips +
                ",dayTrader=" + this.dayTrader +
                ",closingTransactionsOnly=" + this.closingTransactionsOnly +
                ",inPotentialCall=" + this.inPotentialCall +
                ",inCall=" + this.inCall +
                "}";
    }

    /**
     * The five fields are written in declaration order, and createFromParcel reads them back in
     * that same sequence. Inserting a field means changing both methods at the same position.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.roundTrips);
        parcel.writeInt(this.dayTrader ? 1 : 0);
        parcel.writeInt(this.closingTransactionsOnly ? 1 : 0);
        parcel.writeInt(this.inPotentialCall ? 1 : 0);
        parcel.writeInt(this.inCall ? 1 : 0);
    }

    /**
     * Rebuilds flags from a parcel produced by writeToParcel, reading the fields in the order they
     * were written.
     */
    public static final Parcelable.Creator<BalancesFlags> CREATOR = new Parcelable.Creator<BalancesFlags>() {
        @Override
        public BalancesFlags createFromParcel(Parcel parcel) {
            final int _roundTrips = parcel.readInt();
            final boolean _dayTrader = parcel.readByte() != 0;
            final boolean _closingTransactionsOnly = parcel.readByte() != 0;
            final boolean _inPotentialCall = parcel.readByte() != 0;
            final boolean _inCall = parcel.readByte() != 0;

            return new BalancesFlags(
                    _roundTrips,
                    _dayTrader,
                    _closingTransactionsOnly,
                    _inPotentialCall,
                    _inCall);
        }

        @Override
        public BalancesFlags[] newArray(int size) {
            return new BalancesFlags[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
