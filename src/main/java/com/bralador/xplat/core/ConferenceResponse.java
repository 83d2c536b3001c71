/*
 * Result wrapper carrying an optional conference and an optional error; the code neither requires
 * nor excludes either. Each optional is parcelled as a one-byte presence flag, followed by the
 * nested parcelable only when the flag is 1. The conference comes first, then the error, and
 * CREATOR reads them back in that same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * The ConferenceResponse API model object holds a conference or an error.
 */
public final class ConferenceResponse implements Parcelable {

    final Conference conference;
    final ErrorResponse error;

    public ConferenceResponse(@CheckForNull Conference conference,
                              @CheckForNull ErrorResponse error) {
        this.conference = conference;
        this.error = error;
    }

    @CheckForNull
    public Conference getConference() {
        return conference;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The flag byte tells the reader whether a nested object follows. For example, a null
        // conference with an error set writes 0, then 1, then the error.
        out.writeByte((byte) (this.conference != null ? 1 : 0));
        if (this.conference != null) {
            out.writeParcelable(this.conference, flags);
        }
        out.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
    }

    public static final Creator<ConferenceResponse> CREATOR
            = new Creator<ConferenceResponse>() {
        @Override
        public ConferenceResponse createFromParcel(Parcel in) {
            Conference conference = null;
            ErrorResponse error = null;

            // Only a flag of exactly 1 reads an object; any other byte leaves the field null. The
            // class loader lets readParcelable resolve the class name stored by writeParcelable.
            if (in.readByte() == 1) {
                conference = in.readParcelable(Conference.class.getClassLoader());
            }
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            return new ConferenceResponse(conference, error);
        }

        @Override
        public ConferenceResponse[] newArray(int size) {
            return new ConferenceResponse[size];
        }
    };

    @Override
    public String toString(){
        return "ConferenceResponse{" +
                "conference=" + conference +
                ",error=" + error +
                "}";
    }
}
