package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Represents the set of balance data for an account.
 */
public final class Balances implements Parcelable {

    /** The account type. */
    @Nonnull
    final AccountType accountType;

    /** The balance totals. */
    @Nonnull
    final BalanceTotals totals;

    /** The balance sections. */
    @Nonnull
    final ArrayList<BalancesSection> sections;

    /** The balance calls. */
    @Nonnull
    final ArrayList<CallInfo> calls;

    /** The balance flags. */
    @Nonnull
    final BalancesFlags balFlags;

    /**
     * Creates a new set of balance data.
     *
     * @param accountType The account type.
     * @param totals      The balance totals.
     * @param sections    The balance sections.
     * @param calls       The balance calls.
     * @param balFlags    The balance flags.
     */
    public Balances(@Nonnull AccountType accountType, @Nonnull BalanceTotals totals,
                    @Nonnull ArrayList<BalancesSection> sections, @Nonnull ArrayList<CallInfo> calls, @Nonnull BalancesFlags balFlags) {
        this.accountType = accountType;
        this.totals = totals;
        // sections and calls are kept by reference; the getters hand back these same mutable
        // lists.
        this.sections = sections;
        this.calls = calls;
        this.balFlags = balFlags;
    }

    /** The account type. */
    @Nonnull
    public AccountType getAccountType() {
        return this.accountType;
    }

    /** The balance totals. */
    @Nonnull
    public BalanceTotals getTotals() {
        return this.totals;
    }

    /** The balance sections. */
    @Nonnull
    public ArrayList<BalancesSection> getSections() {
        return this.sections;
    }

    /** The balance calls. */
    @Nonnull
    public ArrayList<CallInfo> getCalls() {
        return this.calls;
    }

    /** The balance flags. */
    @Nonnull
    public BalancesFlags getBalFlags() {
        return this.balFlags;
    }

    @Override
    public String toString() {
        return "Balances{" +
                "accountType=" + this.accountType +
                ",totals=" + this.totals +
                ",sections=" + this.sections +
                ",calls=" + this.calls +
                ",balFlags=" + this.balFlags +
                "}";
    }

    /**
     * Field order here must match createFromParcel: type ordinal, totals, sections, calls, then
     * flags.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Written as an ordinal, so the order of the AccountType constants is part of the parcel
        // format.
        parcel.writeInt(this.accountType.ordinal());
        parcel.writeParcelable(this.totals, flags);
        parcel.writeList(this.sections);
        parcel.writeList(this.calls);
        parcel.writeParcelable(this.balFlags, flags);
    }

    public static final Parcelable.Creator<Balances> CREATOR = new Parcelable.Creator<Balances>() {
        @Override
        public Balances createFromParcel(Parcel parcel) {
            // An unknown ordinal throws ArrayIndexOutOfBoundsException rather than giving a
            // default type.
            final AccountType _accountType = AccountType.values()[parcel.readInt()];
            final BalanceTotals _totals = parcel.readParcelable(Balances.class.getClassLoader());
            final ArrayList<BalancesSection> _sections = new ArrayList<>();
            parcel.readList(_sections, Balances.class.getClassLoader());
            final ArrayList<CallInfo> _calls = new ArrayList<>();
            parcel.readList(_calls, Balances.class.getClassLoader());
            final BalancesFlags _balFlags = parcel.readParcelable(Balances.class.getClassLoader());

            return new Balances(
                    _accountType,
                    _totals,
                    _sections,
                    _calls,
                    _balFlags);
        }

        @Override
        public Balances[] newArray(int size) {
            return new Balances[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
