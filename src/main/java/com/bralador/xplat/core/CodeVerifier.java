package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * A PKCE code verifier with its challenge and the challenge method.
 */
public final class CodeVerifier implements Parcelable {

    /** The code verifier. */
    @Nonnull
    final String codeVerifier;

    /** The code challenge made from the verifier. */
    @Nonnull
    final String codeChallenge;

    /** The challenge method, "S256" or "plain". */
    @Nonnull
    final String codeChallengeMethod;

    public CodeVerifier(@Nonnull String codeVerifier, @Nonnull String codeChallenge, @Nonnull String codeChallengeMethod) {
        this.codeVerifier = codeVerifier;
        this.codeChallenge = codeChallenge;
        this.codeChallengeMethod = codeChallengeMethod;
    }

    /** The code verifier. */
    @Nonnull
    public String getCodeVerifier() {
        return this.codeVerifier;
    }

    /** The code challenge made from the verifier. */
    @Nonnull
    public String getCodeChallenge() {
        return this.codeChallenge;
    }

    /** The challenge method, "S256" or "plain". */
    @Nonnull
    public String getCodeChallengeMethod() {
        return this.codeChallengeMethod;
    }

    @Override
    public String toString() {
        return "CodeVerifier{" +
                "codeVerifier=" + this.codeVerifier +
                ",codeChallenge=" + this.codeChallenge +
                ",codeChallengeMethod=" + this.codeChallengeMethod +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.codeVerifier);
        parcel.writeString(this.codeChallenge);
        parcel.writeString(this.codeChallengeMethod);
    }

    public static final Parcelable.Creator<CodeVerifier> CREATOR = new Parcelable.Creator<CodeVerifier>() {
        @Override
        public CodeVerifier createFromParcel(Parcel parcel) {
            final String _codeVerifier = parcel.readString();
            final String _codeChallenge = parcel.readString();
            final String _codeChallengeMethod = parcel.readString();

            return new CodeVerifier(
                    _codeVerifier,
                    _codeChallenge,
                    _codeChallengeMethod);
        }

        @Override
        public CodeVerifier[] newArray(int size) {
            return new CodeVerifier[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
