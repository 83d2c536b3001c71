/*
 * Carries the data from a token exchange, an optional error plus access and refresh tokens with
 * their type and expiry values, and makes it Parcelable. Only the error gets a presence byte. The
 * three strings and two ints are written and read in a fixed order with no null marker, so
 * writeToParcel and createFromParcel must change together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@SuppressWarnings("used")
public final class AuthResponse implements Parcelable {
    final ErrorResponse error;
    final String accessToken;
    final String accessTokenType;
    /**
     * Expiry values are kept as plain ints; no range is checked anywhere in this class.
     */
    final int accessTokenExpiresIn;
    final String refreshToken;
    final int refreshTokenExpiresIn;

    public AuthResponse(@CheckForNull ErrorResponse error, @Nonnull String accessToken, @Nonnull String accessTokenType, int accessTokenExpiresIn, @Nonnull String refreshToken, int refreshTokenExpiresIn) {
        this.error = error;
        this.accessToken = accessToken;
        this.accessTokenType = accessTokenType;
        this.accessTokenExpiresIn = accessTokenExpiresIn;
        this.refreshToken = refreshToken;
        this.refreshTokenExpiresIn = refreshTokenExpiresIn;
    }

    @SuppressWarnings("null")
    @CheckForNull
    public ErrorResponse getError() { return this.error; }

    @SuppressWarnings("null")
    @Nonnull
    public String getAccessToken() { return this.accessToken; }

    @SuppressWarnings("null")
    @Nonnull
    public String getAccessTokenType() { return this.accessTokenType; }

    public int getAccessTokenExpiresIn() { return this.accessTokenExpiresIn; }

    @SuppressWarnings("null")
    @Nonnull
    public String getRefreshToken() { return this.refreshToken; }

    public int getRefreshTokenExpiresIn() { return this.refreshTokenExpiresIn; }

    @Override
    @Nonnull
    public String toString(){
        return "AuthResponse{" +
                "error=" + error +
                ",accessToken=" + accessToken +
                ",accessTokenType=" + accessTokenType +
                ",accessTokenExpiresIn=" + accessTokenExpiresIn +
                ",refreshToken=" + refreshToken +
                ",refreshTokenExpiresIn=" + refreshTokenExpiresIn +
                "}";
    }

    public static final Creator<AuthResponse> CREATOR = new Creator<AuthResponse>() {
        @SuppressWarnings("ConstantConditions")
        public AuthResponse createFromParcel(Parcel input) {
            ErrorResponse temp_error = null;
            // A 1 byte means an ErrorResponse follows, read with ErrorResponse's class loader so
            // the type resolves; any other value leaves the error null.
            if(input.readByte() == 1){
                temp_error = input.readParcelable(ErrorResponse.class.getClassLoader());
            }
            // Order must match writeToParcel exactly: access token, token type, access expiry,
            // refresh token, refresh expiry; a change on one side only shifts every later read.
            String temp_accessToken = input.readString();
            String temp_accessTokenType = input.readString();
            int temp_accessTokenExpiresIn = input.readInt();
            String temp_refreshToken = input.readString();
            int temp_refreshTokenExpiresIn = input.readInt();
            return new AuthResponse(temp_error, temp_accessToken, temp_accessTokenType, temp_accessTokenExpiresIn, temp_refreshToken, temp_refreshTokenExpiresIn);
        }
        public AuthResponse[] newArray(int size) {
            return new AuthResponse[size];
        }
    };
    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel output, int flags) {
        output.writeByte((byte)((this.error != null)?1:0));
        if(this.error != null){
            output.writeParcelable(this.error, flags);
        }
        // Parcel.writeString accepts null and readString returns it, so a null token survives the
        // round trip even though the getter is marked @Nonnull.
        output.writeString(this.accessToken);
        output.writeString(this.accessTokenType);
        output.writeInt(this.accessTokenExpiresIn);
        output.writeString(this.refreshToken);
        output.writeInt(this.refreshTokenExpiresIn);
    }
}
