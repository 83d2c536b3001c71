/*
 * Wraps the optional error from an alert unsubscribe and moves it through an Android Parcel. A
 * null error is encoded as a single 0 byte with nothing after it.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class UnsubscribeAlertResponse implements Parcelable {

    public UnsubscribeAlertResponse(
            @CheckForNull ErrorResponse error) {
        this.error = error;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "UnsubscribeAlertResponse{" +
                "error=" + error + 
                "}";
    }

    final ErrorResponse error;
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UnsubscribeAlertResponse> CREATOR = new Creator<UnsubscribeAlertResponse>() {
        @Override
        public UnsubscribeAlertResponse createFromParcel(Parcel source) {
        // Only a byte of exactly 1 triggers reading the error; a 0 leaves it null.
        ErrorResponse error = source.readByte() == 1 ? (ErrorResponse) source.readParcelable(ErrorResponse.class.getClassLoader()) : null;

            return new UnsubscribeAlertResponse(
                    error
                    );
        }

        @Override
        public UnsubscribeAlertResponse[] newArray(int size) {
            return new UnsubscribeAlertResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The presence byte goes first so the reader knows whether a parcelable follows.
        dest.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
    }
}
