/*
 * Reply to a check-history request holding an optional error and an optional CheckHistory, either
 * of which may be null. It parcels the two fields as flag-prefixed values, error first and history
 * second, and CREATOR reads them back in that order. Nothing here stops both being set or both
 * being null.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class CheckHistoryResponse
        implements Parcelable {
    public CheckHistoryResponse(
            @CheckForNull
            final ErrorResponse error,
            @CheckForNull
            final CheckHistory checkHistory) {
        super();

        this.error = error;
        this.checkHistory = checkHistory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Each present field is preceded by the byte 1, and each absent one is written as a lone
        // 0; an error-only reply writes 1, the error, then 0.
        out.writeByte((byte) ((this.error != null) ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
        out.writeByte((byte) ((this.checkHistory != null) ? 1 : 0));
        if (this.checkHistory != null) {
            out.writeParcelable(this.checkHistory, flags);
        }
    }

    public static final Creator<CheckHistoryResponse> CREATOR = new Creator<CheckHistoryResponse>() {
        @Override
        public CheckHistoryResponse createFromParcel(final Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            CheckHistory checkHistory = null;
            if (in.readByte() == 1) {
                // The nested history is recreated through its own CREATOR, which readParcelable
                // finds via CheckHistory's class loader.
                checkHistory = in.readParcelable(CheckHistory.class.getClassLoader());
            }

            return new CheckHistoryResponse(error, checkHistory);
        }

        public CheckHistoryResponse[] newArray(final int size) {
            return new CheckHistoryResponse[size];
        }
    };

    @CheckForNull
    final ErrorResponse error;

    @CheckForNull
    final CheckHistory checkHistory;

    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    @CheckForNull
    public CheckHistory getCheckHistory() {
        return this.checkHistory;
    }

    @Override
    public String toString() {
        return "CheckHistoryResponse{error=" + this.error + ",checkHistory=" + this.checkHistory + "}";
    }
}
