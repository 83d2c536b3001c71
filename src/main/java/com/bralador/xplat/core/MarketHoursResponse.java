/*
 * Pairs an optional ErrorResponse with an optional MarketSession; neither, one or both may be
 * null, and the constructor enforces no rule between them. writeToParcel writes the error first,
 * then the session, each behind a presence byte. createFromParcel reads them in that same order
 * before calling the constructor.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class MarketHoursResponse implements Parcelable {

    @CheckForNull
    final ErrorResponse error;

    @CheckForNull
    final MarketSession marketSession;

    public MarketHoursResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull MarketSession marketSession) {
        this.error = error;
        this.marketSession = marketSession;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public MarketSession getMarketSession() {
        return marketSession;
    }

    @Override
    public String toString() {
        return "MarketHoursResponse{"
                + "error=" + error
                + ",marketSession=" + marketSession
                + "}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A byte of 1 means a nested parcelable follows, while 0 means null and nothing follows.
        // For example, a session-only response writes 0, then 1 and the MarketSession.
        parcel.writeByte((byte) ((error == null) ? 0 : 1));     //if error is null
        if (error != null) {
            parcel.writeParcelable(error, i);
        }
        parcel.writeByte((byte) ((marketSession == null) ? 0 : 1));     //if marketSession is null
        if (marketSession != null) {
            parcel.writeParcelable(marketSession, i);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MarketHoursResponse> CREATOR
            = new Parcelable.Creator<MarketHoursResponse>() {
        @Override
        public MarketHoursResponse createFromParcel(Parcel in) {
            ErrorResponse errorResponse = null;
            // The flag is consumed even when it is 0, because the next read expects the second
            // presence byte. The class loader lets readParcelable locate ErrorResponse's CREATOR.
            if (in.readByte() == 1) {
                errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            MarketSession marketSession = null;
            if (in.readByte() == 1) {
                marketSession = in.readParcelable(MarketSession.class.getClassLoader());
            }

            return new MarketHoursResponse(errorResponse, marketSession);
        }

        @Override
        public MarketHoursResponse[] newArray(int size) {
            return new MarketHoursResponse[size];
        }
    };
}
