/*
 * Pairs an optional Economics payload with an optional ErrorResponse and carries both across an
 * Android Parcel. Each field travels as a one-byte presence flag, followed by the object only when
 * present, so writeToParcel and createFromParcel must list the fields in the same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * <ul>
 * <li>economics: economics object</li>
 * <li>error: error object</li>
 * </ul>
 */
public final class EconomicsResponse implements Parcelable {

    /*package*/ final Economics economics;

    /*package*/ final ErrorResponse error;

    /**
     * Nothing here stops both arguments from being null or both from being set; callers decide
     * which case means success.
     */
    public EconomicsResponse(
            @CheckForNull Economics economics,
            @CheckForNull ErrorResponse error) {
        this.economics = economics;
        this.error = error;
    }

    @CheckForNull
    public Economics getEconomics() {
        return economics;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "EconomicsResponse{"
                + "economics=" + economics
                + "," + "error=" + error
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // Writes 1 before a present value and 0 alone for null; an Economics holding zero items is
        // still present and writes flag 1.
        out.writeByte((byte)((economics != null) ? 1 : 0));
        if (economics != null) {
            out.writeParcelable(economics, flags);
        }
        out.writeByte((byte)((error != null) ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
    }

    public static final Parcelable.Creator<EconomicsResponse> CREATOR
            = new Parcelable.Creator<EconomicsResponse>() {
        @Override
        public EconomicsResponse createFromParcel(Parcel in) {
            // Economics first, then error, matching the write order; a flag of 0 leaves the field
            // null.
            final Economics economics = (in.readByte() == 1) ? (Economics)in.readParcelable(Economics.class.getClassLoader()) : null;
            final ErrorResponse error = (in.readByte() == 1) ? (ErrorResponse)in.readParcelable(ErrorResponse.class.getClassLoader()) : null;
            return new EconomicsResponse(economics, error);
        }

        @Override
        public EconomicsResponse[] newArray(int size) {
            return new EconomicsResponse[size];
        }
    };
}
