package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Represents container for the set of balance data for a set of accounts and positions for a single account.
 * Could also contain an error.
 * This is the container for all data required to render a balance model view for one and/or all positions of a single account, or balance data of
 * multiple accounts.
 */
public final class BalancesPositionsResponse implements Parcelable {

    /** The balance model for the requested view type. */
    @Nonnull
    final HashMap<String, Balances> balances;

    /** The positions included in the balance model view. */
    @CheckForNull
    final HashMap<String, ArrayList<Position>> positions;

    /** The error response. */
    @CheckForNull
    final ErrorResponse error;

    /**
     * balances is required; positions and error may be null. Both maps are stored by reference,
     * not copied.
     */
    public BalancesPositionsResponse(@Nonnull HashMap<String, Balances> balances,
                        @CheckForNull HashMap<String, ArrayList<Position>> positions, @CheckForNull ErrorResponse error) {
        this.balances = balances;
        this.positions = positions;
        this.error = error;
    }

    /** The balance model for the requested view type. */
    @Nonnull
    public HashMap<String, Balances> getBalances() { return this.balances; }

    /** The positions included in the balance model view. */
    @CheckForNull
    public HashMap<String, ArrayList<Position>> getPositions() { return this.positions; }

    /** The error response. */
    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    @Override
    public String toString() {
        return "BalancesPositionsResponse{" +
                "balances=" + this.balances +
                ",positions=" + this.positions +
                ",error=" + this.error +
                "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // balances is always written with no presence byte, so it must not be null here. The two
        // optional parts that follow each carry one.
        parcel.writeMap(this.balances);
        parcel.writeByte((byte) ((this.positions == null) ? 0 : 1));
        if (this.positions != null) {
            parcel.writeMap(this.positions);
        }
        parcel.writeByte((byte) ((this.error == null) ? 0 : 1));
        if (this.error != null) {
            parcel.writeParcelable(this.error, flags);
        }
    }

    public static final Parcelable.Creator<BalancesPositionsResponse> CREATOR = new Parcelable.Creator<BalancesPositionsResponse>() {
        @Override
        public BalancesPositionsResponse createFromParcel(Parcel parcel) {
            final HashMap<String, Balances> _balances = new HashMap<>();
            parcel.readMap(_balances, BalancesPositionsResponse.class.getClassLoader());
            // positions stays null unless its flag is 1, so a null map and an empty map remain
            // distinct after the round trip.
            HashMap<String, ArrayList<Position>> _positions = null;
            if (parcel.readByte() == 1) {
                _positions = new HashMap<>();
                parcel.readMap(_positions, BalancesPositionsResponse.class.getClassLoader());
            }
            // The error is read last, after positions, matching the write order.
            final ErrorResponse _error = (parcel.readByte() == 1) ? parcel.readParcelable(BalancesPositionsResponse.class.getClassLoader()) : null;

            return new BalancesPositionsResponse(
                    _balances,
                    _positions,
                    _error);
        }

        @Override
        public BalancesPositionsResponse[] newArray(int size) {
            return new BalancesPositionsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
