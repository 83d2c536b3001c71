/*
 * Result of a clickstream track call that holds just an optional ErrorResponse. It parcels as one
 * presence byte, followed by the error only when that byte is 1, and CREATOR mirrors that layout.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class ClickstreamTrackResponse
        implements Parcelable {
    public ClickstreamTrackResponse(
            @CheckForNull
            final ErrorResponse error) {
        super();

        this.error = error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Writing the flag byte first lets the reader tell a null error from a present one before
        // it calls readParcelable.
        out.writeByte((byte) ((this.error != null) ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
    }

    public static final Creator<ClickstreamTrackResponse> CREATOR = new Creator<ClickstreamTrackResponse>() {
        @Override
        public ClickstreamTrackResponse createFromParcel(final Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            return new ClickstreamTrackResponse(error);
        }

        public ClickstreamTrackResponse[] newArray(final int size) {
            return new ClickstreamTrackResponse[size];
        }
    };

    @CheckForNull
    final ErrorResponse error;

    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    @Override
    public String toString() {
        return "ClickstreamTrackResponse{error=" + this.error + "}";
    }
}
