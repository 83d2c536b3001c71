/*
 * Holds a PKCE code verifier with its derived challenge and challenge method, and can pass through
 * an Android Parcel. The public constructor creates a random verifier and a SHA-256 based
 * challenge with method S256. If hashing throws, it falls back to method plain, where the
 * challenge equals the verifier.
 */
package com.bralador.xplat.core.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralador.xplat.core.util.crypt.CryptoUtils;

public class PKCECodeVerifier implements Parcelable {

    private String codeVerifier;
    private String codeChallenge;
    private String codeChallengeMethod;

    public PKCECodeVerifier() {
        codeVerifier = CryptoUtils.createBase64UrlSafeRandomString(32);
        try {
            codeChallenge = CryptoUtils.base64UrlSafeSha256("ASCII", codeVerifier);
            codeChallengeMethod = "S256";
        } catch (Exception e) {
            codeChallenge = codeVerifier;
            codeChallengeMethod = "plain";
        }
    }

    /**
     * Used only by CREATOR, to rebuild a parcelled instance without generating a new verifier.
     */
    private PKCECodeVerifier(String verifier, String challenge, String method) {
        codeVerifier = verifier;
        codeChallenge = challenge;
        codeChallengeMethod = method;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getCodeChallenge() {
        return codeChallenge;
    }

    public String getCodeChallengeMethod() {
        return codeChallengeMethod;
    }

    @Override
    public String toString() {
        return "PKCECodeVerifier{" + "codeVerifier=" + codeVerifier +
                ",codeChallenge=" + codeChallenge + ",codeChallengeMethod=" + codeChallengeMethod +
                "}";
    }

    public static final Parcelable.Creator<PKCECodeVerifier> CREATOR = new Parcelable.Creator<PKCECodeVerifier>() {
        public PKCECodeVerifier createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the three readString calls match the write
            // order in writeToParcel.
            return new PKCECodeVerifier(in.readString(), in.readString(), in.readString()); //Order DOES matter
        }

        public PKCECodeVerifier[] newArray(int size) {
            return new PKCECodeVerifier[size]; //Create an array of size "size"
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(codeVerifier); // Order DOES matter
        out.writeString(codeChallenge);
        out.writeString(codeChallengeMethod);
    }
}
