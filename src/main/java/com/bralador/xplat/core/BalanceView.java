package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Contains the model display data for a fully specified balance view, along with other data that does not change based on the
 * container.
 **/
public final class BalanceView implements Parcelable {

    /** The account type for this balance. */
    @Nonnull
    final AccountType accountType;

    /** The account value to format */
    @Nonnull
    final BalanceViewField accountValue;

    /** The number of round trips for this balance view. */
    final int roundTrips;

    /** Whether or not closing transactions only. */
    final boolean closingTransactionsOnly;

    /** The in call for this balance view. */
    @Nonnull
    final ArrayList<CallInfo> calls;

    /** The cash balances for this balance view. */
    @Nonnull
    final ArrayList<BalanceViewField> cashBalances;

    /** The margin balances for this balance view. */
    @Nonnull
    final ArrayList<BalanceViewField> marginBalances;

    /** The buying power for this balance view. */
    @Nonnull
    final ArrayList<BalanceViewField> buyingPower;

    /** The position balances for this balance view. */
    @Nonnull
    final ArrayList<BalanceViewField> positionBalances;

    /**
     * Creates a new balance view.
     *
     * @param accountType The account type for this balance.
     * @param accountValue The account value for this balance.
     * @param roundTrips The number of round trips for this balance view.
     * @param closingTransactionsOnly Whether or not closing transactions only.
     * @param calls The in call for this balance view.
     * @param cashBalances The cash balances for this balance view.
     * @param marginBalances The margin balances for this balance view.
     * @param buyingPower The buying power for this balance view.
     * @param positionBalances The position balances for this balance view.
     */
    public BalanceView(@Nonnull AccountType accountType, @Nonnull BalanceViewField accountValue, int roundTrips,
                       boolean closingTransactionsOnly, @Nonnull ArrayList<CallInfo> calls,
                       @Nonnull ArrayList<BalanceViewField> cashBalances,
                       @Nonnull ArrayList<BalanceViewField> marginBalances,
                       @Nonnull ArrayList<BalanceViewField> buyingPower,
                       @Nonnull ArrayList<BalanceViewField> positionBalances) {
        this.accountType = accountType;
        this.accountValue = accountValue;
        this.roundTrips = roundTrips;
        this.closingTransactionsOnly = closingTransactionsOnly;
        // Every list is kept by reference, not copied, so later changes made by the caller show
        // through the getters; final fixes only the references, not the contents.
        this.calls = calls;
        this.cashBalances = cashBalances;
        this.marginBalances = marginBalances;
        this.buyingPower = buyingPower;
        this.positionBalances = positionBalances;
    }

    /** The account type for this balance. */
    @Nonnull
    public AccountType getAccountType() {
        return this.accountType;
    }

    /** The account value for this balance. */
    @Nonnull
    public BalanceViewField getAccountValue() {
        return this.accountValue;
    }

    /** The number of round trips for this balance view. */
    public int getRoundTrips() {
        return this.roundTrips;
    }

    /** Whether or not closing transactions only. */
    public boolean getClosingTransactionsOnly() {
        return this.closingTransactionsOnly;
    }

    /** The in call for this balance view. */
    @Nonnull
    public ArrayList<CallInfo> getCalls() {
        return this.calls;
    }

    /** The cash balances for this balance view. */
    @Nonnull
    public ArrayList<BalanceViewField> getCashBalances() {
        return this.cashBalances;
    }

    /** The margin balances for this balance view. */
    @Nonnull
    public ArrayList<BalanceViewField> getMarginBalances() {
        return this.marginBalances;
    }

    /** The buying power for this balance view. */
    @Nonnull
    public ArrayList<BalanceViewField> getBuyingPower() {
        return this.buyingPower;
    }

    /** The position balances for this balance view. */
    @Nonnull
    public ArrayList<BalanceViewField> getPositionBalances() {
        return this.positionBalances;
    }

    /**
     * Prints every field, including whole list contents, so the output grows with the number of
     * balance fields and calls.
     */
    @Override
    public String toString() {
        return "BalanceView{" +
                "accountType=" + this.accountType +
                ",accountValue=" + this.accountValue +
                ",roundTrips=" + this.roundTrips +
                ",closingTransactionsOnly=" + this.closingTransactionsOnly +
                ",calls=" + this.calls +
                ",cashBalances=" + this.cashBalances +
                ",marginBalances=" + this.marginBalances +
                ",buyingPower=" + this.buyingPower +
                ",positionBalances=" + this.positionBalances +
                "}";
    }

    /**
     * The write order here is the parcel format. createFromParcel reads the same fields in the
     * same sequence, so adding, removing or reordering a field must change both methods together.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The account type travels as its ordinal, so reordering or inserting AccountType
        // constants changes what earlier parcels decode to.
        parcel.writeInt(this.accountType.ordinal());
        parcel.writeParcelable(this.accountValue, flags);
        parcel.writeInt(this.roundTrips);
        parcel.writeInt(this.closingTransactionsOnly ? 1 : 0);
        parcel.writeList(this.calls);
        parcel.writeList(this.cashBalances);
        parcel.writeList(this.marginBalances);
        parcel.writeList(this.buyingPower);
        parcel.writeList(this.positionBalances);
    }

    /**
     * Rebuilds a view from a parcel written by writeToParcel. Each list is read into a fresh
     * ArrayList, so an empty list comes back empty rather than null.
     */
    public static final Parcelable.Creator<BalanceView> CREATOR = new Parcelable.Creator<BalanceView>() {
        @Override
        public BalanceView createFromParcel(Parcel parcel) {
            // An ordinal outside AccountType.values() throws ArrayIndexOutOfBoundsException here
            // rather than falling back to a default type.
            final AccountType _accountType = AccountType.values()[parcel.readInt()];
            final BalanceViewField _accountValue = parcel.readParcelable(BalanceViewField.class.getClassLoader());
            final int _roundTrips = parcel.readInt();
            final boolean _closingTransactionsOnly = parcel.readByte() != 0;
            final ArrayList<CallInfo> _calls = new ArrayList<>();
            parcel.readList(_calls, CallInfo.class.getClassLoader());
            final ArrayList<BalanceViewField> _cashBalances = new ArrayList<>();
            parcel.readList(_cashBalances, BalanceViewField.class.getClassLoader());
            final ArrayList<BalanceViewField> _marginBalances = new ArrayList<>();
            parcel.readList(_marginBalances, BalanceViewField.class.getClassLoader());
            final ArrayList<BalanceViewField> _buyingPower = new ArrayList<>();
            parcel.readList(_buyingPower, BalanceViewField.class.getClassLoader());
            final ArrayList<BalanceViewField> _positionBalances = new ArrayList<>();
            parcel.readList(_positionBalances, BalanceViewField.class.getClassLoader());

            return new BalanceView(
                    _accountType,
                    _accountValue,
                    _roundTrips,
                    _closingTransactionsOnly,
                    _calls,
                    _cashBalances,
                    _marginBalances,
                    _buyingPower,
                    _positionBalances);
        }

        @Override
        public BalanceView[] newArray(int size) {
            return new BalanceView[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
