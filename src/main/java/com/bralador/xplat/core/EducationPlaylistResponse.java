/*
 * Holds the result of an education playlist request as an optional ErrorResponse and an optional
 * EducationResponse, and carries both across an Android Parcel. Each field is written as a
 * presence byte, followed by the object when present, error first and educationResponse second,
 * and createFromParcel must mirror that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * <ul>
 * <li>EducationResponse: The EducationResponse object containing the details.</li>
 * <li>Error: Set to Null if the call successful, and set to Error Object if the call has failed.</li>
 * </ul>
 */
public final class EducationPlaylistResponse implements Parcelable {

    /*package*/ final ErrorResponse error;

    /*package*/ final EducationResponse educationResponse;

    /**
     * The parameter order puts the error first, unlike EarningsResponse and EconomicsResponse,
     * where the payload comes first.
     */
    public EducationPlaylistResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull EducationResponse educationResponse) {
        this.error = error;
        this.educationResponse = educationResponse;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public EducationResponse getEducationResponse() {
        return educationResponse;
    }

    @Override
    public String toString() {
        return "EducationPlaylistResponse{"
                + "error=" + error
                + "," + "educationResponse=" + educationResponse
                + "}";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        // For a call with no error, the parcel holds 0, then 1, followed by the EducationResponse
        // with its categories and data lists.
        out.writeByte((byte)((error != null) ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        out.writeByte((byte)((educationResponse != null) ? 1 : 0));
        if (educationResponse != null) {
            out.writeParcelable(educationResponse, flags);
        }
    }

    public static final Parcelable.Creator<EducationPlaylistResponse> CREATOR
            = new Parcelable.Creator<EducationPlaylistResponse>() {
        @Override
        public EducationPlaylistResponse createFromParcel(Parcel in) {
            final ErrorResponse error = (in.readByte() == 1) ? (ErrorResponse)in.readParcelable(ErrorResponse.class.getClassLoader()) : null;
            // A null educationResponse is written as flag 0 alone, so this read consumes nothing
            // further and the field stays null.
            final EducationResponse educationResponse = (in.readByte() == 1) ? (EducationResponse)in.readParcelable(EducationResponse.class.getClassLoader()) : null;
            return new EducationPlaylistResponse(error, educationResponse);
        }

        @Override
        public EducationPlaylistResponse[] newArray(int size) {
            return new EducationPlaylistResponse[size];
        }
    };
}
