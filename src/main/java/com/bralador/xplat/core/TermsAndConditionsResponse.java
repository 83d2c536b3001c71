/*
 * Immutable response that holds only an optional error and round-trips through an Android Parcel.
 * The error is written after a presence byte, so a response without an error becomes a single 0
 * byte.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class TermsAndConditionsResponse implements Parcelable {
    final @CheckForNull ErrorResponse error;

    public TermsAndConditionsResponse(
            @CheckForNull ErrorResponse error) {
        this.error = error;
    }

    public @CheckForNull ErrorResponse getError() { return error; }

    @Override
    public String toString() {
        return "TermsAndConditionsResponse{"
                + "error=" + error
                + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Presence byte: 1 means an ErrorResponse follows, and 0 means the parcel entry ends here.
        out.writeByte((byte)(error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
    }

    public static final Parcelable.Creator<TermsAndConditionsResponse> CREATOR =
            new Parcelable.Creator<TermsAndConditionsResponse>() {
        @Override
        public TermsAndConditionsResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            // When the byte is not 1, error stays null, so the rebuilt response reports no error.
            return new TermsAndConditionsResponse(error);
        }

        @Override
        public TermsAndConditionsResponse[] newArray(int size) {
            return new TermsAndConditionsResponse[size];
        }
    };
}
