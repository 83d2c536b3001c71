/*
 * Wrapper for a crypto info lookup, holding an optional CryptoInfo and an optional error, either
 * of which may be null. Parcelling writes a presence byte for each, followed by the nested object
 * when the byte is 1, with cryptoInfo first and error second. The creator reads them back in that
 * same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * The CryptoInfoResponse object contains the crypto info or an error.
 */
public final class CryptoInfoResponse implements Parcelable {
    /**
     * No invariant ties the two fields together; a response may carry both, one, or neither.
     */
    final CryptoInfo cryptoInfo;
    final ErrorResponse error;

    public CryptoInfoResponse(@CheckForNull CryptoInfo cryptoInfo,
                         @CheckForNull ErrorResponse error) {
        this.cryptoInfo = cryptoInfo;
        this.error = error;
    }

    /**
     * @return Object with Crypto Info
     */
    @CheckForNull
    public CryptoInfo getCryptoInfo() {
        return cryptoInfo;
    }
    /**
     * @return object representing the error, if any.
     */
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
        // With cryptoInfo set and no error, the output is 1, the CryptoInfo parcel, then 0.
        out.writeByte((byte) (this.cryptoInfo != null ? 1 : 0));
        if (this.cryptoInfo != null) {
            out.writeParcelable(this.cryptoInfo, flags);
        }
        out.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
    }

    public static final Creator<CryptoInfoResponse> CREATOR
            = new Creator<CryptoInfoResponse>() {
        @Override
        public CryptoInfoResponse createFromParcel(Parcel in) {
            CryptoInfo cryptoInfo = null;
            ErrorResponse error = null;

            // The nested CryptoInfo is rebuilt through its own CREATOR, including both of its
            // symbol lists.
            if (in.readByte() == 1) {
                cryptoInfo = in.readParcelable(CryptoInfo.class.getClassLoader());
            }
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            return new CryptoInfoResponse(cryptoInfo, error);
        }

        @Override
        public CryptoInfoResponse[] newArray(int size) {
            return new CryptoInfoResponse[size];
        }
    };

    @Override
    public String toString(){
        return "CryptoInfoResponse{" +
                "cryptoInfo=" + cryptoInfo +
                ",error=" + error +
                "}";
    }
}
