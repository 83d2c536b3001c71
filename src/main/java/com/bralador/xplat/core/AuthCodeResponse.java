/*
 * Holds the outcome of an authorization-code request: an optional ErrorResponse, a required Result
 * and an optional code. It is Parcelable so Android can pass it between components. writeToParcel
 * and CREATOR.createFromParcel must mirror each other: each nullable field is preceded by a
 * presence byte (1 present, 0 absent), and the result travels as its enum ordinal.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class AuthCodeResponse implements Parcelable {

    final ErrorResponse error;

    final Result result;

    final String authCode;

    /**
     * Stores the values as given and checks none of them; writeToParcel calls ordinal() on result,
     * so a null result fails only when the object is parcelled.
     */
    public AuthCodeResponse(@CheckForNull ErrorResponse error, @Nonnull Result result,  @CheckForNull String authCode) {

        this.error = error;
        this.result = result;
        this.authCode = authCode;
    }

    @CheckForNull
    public ErrorResponse getError() { return this.error; }

    @Nonnull
    public Result getResult() { return this.result; }

    @CheckForNull
    public String getAuthCode() { return this.authCode; }

    @Override
    public String toString(){
        return "AuthCodeResponse{" +
                "error=" + error +
                ",result=" + result +
                ",authCode=" + authCode +
                "}";
    }

    public static final Creator<AuthCodeResponse> CREATOR = new Creator<AuthCodeResponse>() {

        public AuthCodeResponse createFromParcel(Parcel input) {
            ErrorResponse temp_error = null;
            if (input.readByte() == 1) {
                temp_error = input.readParcelable(ErrorResponse.class.getClassLoader());
            }
            // Reverses the ordinal written by writeToParcel, so reordering the Result constants
            // changes what a parcelled value decodes to, and an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            Result temp_result = Result.values()[input.readInt()];
            String temp_authCode = null;
            if (input.readByte() == 1) {
                temp_authCode = input.readString();
            }
            return new AuthCodeResponse(temp_error, temp_result, temp_authCode);
        }

        public AuthCodeResponse[] newArray(int size) {
            return new AuthCodeResponse[size];
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int __flags) {
        // Example: with error null and authCode present, the parcel holds byte 0, the result
        // ordinal, byte 1 and then the string, and createFromParcel reads them back in that order.
        output.writeByte((byte)((error != null)?1:0));
        if (error != null) {
            output.writeParcelable(error, __flags);
        }
        output.writeInt(result.ordinal());
        output.writeByte((byte)((authCode != null)?1:0));
        if (authCode != null) {
            output.writeString(authCode);
        }

    }

}
