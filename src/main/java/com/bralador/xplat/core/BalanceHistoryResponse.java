package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The balance history of an account for a range, or an error.
 */
public final class BalanceHistoryResponse implements Parcelable {

    /** The error, if the request failed. */
    @CheckForNull
    final ErrorResponse error;

    /** The range that was asked for. */
    @Nonnull
    final BalanceHistoryRange range;

    /** The balance points, oldest first. */
    @Nonnull
    final ArrayList<BalanceHistoryItem> history;

    public BalanceHistoryResponse(@CheckForNull ErrorResponse error, @Nonnull BalanceHistoryRange range, @Nonnull ArrayList<BalanceHistoryItem> history) {
        this.error = error;
        this.range = range;
        this.history = history;
    }

    /** The error, if the request failed. */
    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    /** The range that was asked for. */
    @Nonnull
    public BalanceHistoryRange getRange() {
        return this.range;
    }

    /** The balance points, oldest first. */
    @Nonnull
    public ArrayList<BalanceHistoryItem> getHistory() {
        return this.history;
    }

    @Override
    public String toString() {
        return "BalanceHistoryResponse{" +
                "error=" + this.error +
                ",range=" + this.range +
                ",history=" + this.history +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) ((this.error != null) ? 1 : 0));
        if (this.error != null) {
            parcel.writeParcelable(this.error, flags);
        }
        parcel.writeInt(this.range.ordinal());
        parcel.writeList(this.history);
    }

    public static final Parcelable.Creator<BalanceHistoryResponse> CREATOR = new Parcelable.Creator<BalanceHistoryResponse>() {
        @Override
        public BalanceHistoryResponse createFromParcel(Parcel parcel) {
            ErrorResponse _error = null;
            if (parcel.readByte() == 1) {
                _error = parcel.readParcelable(ErrorResponse.class.getClassLoader());
            }
            final BalanceHistoryRange _range = BalanceHistoryRange.values()[parcel.readInt()];
            final ArrayList<BalanceHistoryItem> _history = new ArrayList<>();
            parcel.readList(_history, BalanceHistoryItem.class.getClassLoader());

            return new BalanceHistoryResponse(
                    _error,
                    _range,
                    _history);
        }

        @Override
        public BalanceHistoryResponse[] newArray(int size) {
            return new BalanceHistoryResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
