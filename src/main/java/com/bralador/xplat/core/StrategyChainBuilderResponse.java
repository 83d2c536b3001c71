/*
 * Carries either the strategy chain list or the error that stopped it being built, together with
 * the time the result was cached, and parcels all three so they can pass between Android
 * components. writeToParcel and CREATOR.createFromParcel must handle the fields in the same order:
 * an optional error, an optional list, then the date as epoch milliseconds. Each optional value is
 * preceded by a one-byte flag so that null survives the round trip.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Wraps a strategy chain result, or the error that prevented building it.
 */
public final class StrategyChainBuilderResponse implements Parcelable {

    final ErrorResponse error;
    final ArrayList<StrategyChainParentNode> strategyChainList;
    final Date cachedDate;
    /**
     * The references are stored as given, so later changes to the passed list show through
     * getStrategyChainList. cachedDate must be non-null because writeToParcel calls getTime on it
     * unconditionally.
     */
    public StrategyChainBuilderResponse(@CheckForNull ErrorResponse error, @CheckForNull ArrayList<StrategyChainParentNode> strategyChainList, @Nonnull Date cachedDate) {
        this.error = error;
        this.strategyChainList = strategyChainList;
        this.cachedDate = cachedDate;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }
    @CheckForNull
    public ArrayList<StrategyChainParentNode> getStrategyChainList() {
        return strategyChainList;
    }
    @Nonnull
    public Date getCachedDate() {
        return cachedDate;
    }

    @Override
    public String toString() {
        return "StrategyChainBuilderResponse{" +
            "error=" + error +
            ",strategyChainList=" + strategyChainList +
            ",cachedDate=" + cachedDate +
            "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A flag of 1 means an error follows and 0 means none. With 0 the reader skips straight to
        // the list flag.
        parcel.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            parcel.writeParcelable(error, flags);
        }
        // This is written the other way round from the error flag but means the same thing: 1 for
        // present and 0 for null.
        parcel.writeByte((byte) (strategyChainList == null ? 0 : 1));
        if (strategyChainList != null) {
            parcel.writeList(strategyChainList);
        }
        // The date is stored as milliseconds since the epoch and rebuilt with new Date(long) on
        // read.
        parcel.writeLong(cachedDate.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StrategyChainBuilderResponse> CREATOR = new Creator<StrategyChainBuilderResponse>() {
        @SuppressWarnings("unchecked")
        @Override
        public StrategyChainBuilderResponse createFromParcel(Parcel parcel) {
            // Only a flag byte equal to 1 triggers readParcelable, so the reader stays aligned
            // with what writeToParcel emitted.
            ErrorResponse tmpError = parcel.readByte() == 1 ? (ErrorResponse) parcel.readParcelable(ErrorResponse.class.getClassLoader()) : null;
            ArrayList<StrategyChainParentNode> tmpStrategyChainList = parcel.readByte() == 1 ? new ArrayList<StrategyChainParentNode>() : null;
            if (tmpStrategyChainList != null) {
                // The parent node class loader lets readList find the CREATOR of each parcelled
                // StrategyChainParentNode.
                parcel.readList(tmpStrategyChainList, StrategyChainParentNode.class.getClassLoader());
            }
            Date tmpCachedDate = new Date(parcel.readLong());
            return new StrategyChainBuilderResponse(
                tmpError,
                tmpStrategyChainList,
                tmpCachedDate
            );
        }

        @Override
        public StrategyChainBuilderResponse[] newArray(int size) {
            return new StrategyChainBuilderResponse[size];
        }
    };

}
