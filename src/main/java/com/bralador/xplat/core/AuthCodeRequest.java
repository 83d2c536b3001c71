/*
 * Holds the parameters of an auth code request, four required strings and four optional ones, and
 * moves them across Android Parcels. writeToParcel writes the required strings directly, then for
 * each optional string a presence byte followed by the string only when it is set.
 * createFromParcel reads in exactly that order, so adding, removing or reordering a field means
 * changing both places and the constructor call.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class AuthCodeRequest implements Parcelable {
    @Nonnull
    final String authUrl;

    @Nonnull
    final String cafeVersion;

    @Nonnull
    final String redirectUrl;

    @Nonnull
    final String clientId;

    /**
     * The four fields from here on may be null; each gets its own presence byte when parceled.
     */
    @CheckForNull
    final String clientSecret;

    @CheckForNull
    final String codeChallenge;

    @CheckForNull
    final String codeChallengeMethod;

    @CheckForNull
    final String scope;

    /**
     * Stores the arguments as given; no argument, required or optional, is checked.
     */
    public AuthCodeRequest(
            @Nonnull String authUrl,
            @Nonnull String cafeVersion,
            @Nonnull String redirectUrl,
            @Nonnull String clientId,
            @CheckForNull String clientSecret,
            @CheckForNull String codeChallenge,
            @CheckForNull String codeChallengeMethod,
            @CheckForNull String scope) {
        this.authUrl = authUrl;
        this.cafeVersion = cafeVersion;
        this.redirectUrl = redirectUrl;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
        this.scope = scope;
    }

    @Nonnull
    public String getAuthUrl() {
        return authUrl;
    }

    @Nonnull
    public String getCafeVersion() {
        return cafeVersion;
    }

    @Nonnull
    public String getRedirectUrl() {
        return redirectUrl;
    }

    @Nonnull
    public String getClientId() {
        return clientId;
    }

    @CheckForNull
    public String getClientSecret() {
        return clientSecret;
    }

    @CheckForNull
    public String getCodeChallenge() {
        return codeChallenge;
    }

    @CheckForNull
    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    @CheckForNull
    public String getScope() {
        return scope;
    }

    @Override
    public String toString() {
        return "AuthCodeRequest{"
                + "authUrl=" + authUrl
                + ",cafeVersion=" + cafeVersion
                + ",redirectUrl=" + redirectUrl
                + ",clientId=" + clientId
                + ",clientSecret=" + clientSecret
                + ",codeChallenge=" + codeChallenge
                + ",codeChallengeMethod=" + codeChallengeMethod
                + ",scope=" + scope
                + "}";
    }

    @Override
    public int describeContents() {
        // Returns 0, flagging no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Required strings are written without a presence byte, so the reader takes them
        // unconditionally; they must stay first and in this order.
        out.writeString(authUrl);
        out.writeString(cafeVersion);
        out.writeString(redirectUrl);
        out.writeString(clientId);
        // With all four optional strings null, the tail is four 0 bytes; with only scope set, it
        // is 0, 0, 0, then 1 and the scope string.
        out.writeByte((byte) (clientSecret == null ? 0 : 1));
        if (clientSecret != null) {
            out.writeString(clientSecret);
        }
        out.writeByte((byte) (codeChallenge == null ? 0 : 1));
        if (codeChallenge != null) {
            out.writeString(codeChallenge);
        }
        out.writeByte((byte) (codeChallengeMethod == null ? 0 : 1));
        if (codeChallengeMethod != null) {
            out.writeString(codeChallengeMethod);
        }
        out.writeByte((byte) (scope == null ? 0 : 1));
        if (scope != null) {
            out.writeString(scope);
        }
    }

    public static final Creator<AuthCodeRequest> CREATOR = new Creator<AuthCodeRequest>() {
        @Override
        public AuthCodeRequest createFromParcel(Parcel in) {
            final String authUrl;
            // The first four reads take the required strings in write order, with no marker byte
            // before any of them.
            authUrl = in.readString();
            final String cafeVersion;
            cafeVersion = in.readString();
            final String redirectUrl;
            redirectUrl = in.readString();
            final String clientId;
            clientId = in.readString();
            final String clientSecret;
            // Only a byte of 1 counts as present; any other value, including 0, yields null
            // without reading a string.
            if (in.readByte() == 1) {
                clientSecret = in.readString();
            } else {
                clientSecret = null;
            }
            final String codeChallenge;
            if (in.readByte() == 1) {
                codeChallenge = in.readString();
            } else {
                codeChallenge = null;
            }
            final String codeChallengeMethod;
            if (in.readByte() == 1) {
                codeChallengeMethod = in.readString();
            } else {
                codeChallengeMethod = null;
            }
            final String scope;
            if (in.readByte() == 1) {
                scope = in.readString();
            } else {
                scope = null;
            }

            // Argument order must match the constructor's parameters; all are Strings, so a
            // swapped pair would compile and silently mix fields.
            return new AuthCodeRequest(
                    authUrl,
                    cafeVersion,
                    redirectUrl,
                    clientId,
                    clientSecret,
                    codeChallenge,
                    codeChallengeMethod,
                    scope);
        }

        @Override
        public AuthCodeRequest[] newArray(int size) {
            // Required by Parcelable.Creator for typed arrays; every element starts null.
            return new AuthCodeRequest[size];
        }
    };
}
