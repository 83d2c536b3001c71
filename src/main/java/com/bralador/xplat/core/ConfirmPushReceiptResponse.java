/*
 * Carries only an optional error, parcelled as one presence byte followed by the nested error when
 * that byte is 1.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * Response of a push receipt confirmation, holding an error when applicable.
 */
public final class ConfirmPushReceiptResponse implements Parcelable {

    final ErrorResponse error;

    public ConfirmPushReceiptResponse(@CheckForNull ErrorResponse error) {
        this.error = error;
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
        // Writes 1 when an error follows and 0 otherwise, so an absent error costs a single byte.
        out.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
    }

    public static final Creator<ConfirmPushReceiptResponse> CREATOR
            = new Creator<ConfirmPushReceiptResponse>() {
        @Override
        public ConfirmPushReceiptResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            // Any byte other than 1 yields a response with a null error, matching a response
            // written with no error.
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            return new ConfirmPushReceiptResponse(error);
        }

        @Override
        public ConfirmPushReceiptResponse[] newArray(int size) {
            return new ConfirmPushReceiptResponse[size];
        }
    };

    @Override
    public String toString(){
        return "ConfirmPushReceiptResponse{" +
                "error=" + error +
                "}";
    }
}
