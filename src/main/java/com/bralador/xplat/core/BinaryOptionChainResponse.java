/*
 * Carries the outcome of loading an option chain as two parts that are each nullable on their own,
 * an error and a chain, and moves them through an Android Parcel. writeToParcel writes, for each
 * part in turn, a one-byte presence flag, then the parcelable only when the part is present.
 * CREATOR.createFromParcel reads the same sequence in the same order, so the two methods must be
 * changed together. Nothing here stops both parts being set, or both being null.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/** Holds either an option chain or the error that prevented loading it. */
@SuppressWarnings("deprecation")
public final class BinaryOptionChainResponse implements Parcelable {

    final ErrorResponse error;

    final OptionChain chain;

    public BinaryOptionChainResponse(
        @CheckForNull ErrorResponse error,
        @CheckForNull OptionChain chain)
    {
        this.error = error;
        this.chain = chain;
    }

    /** If there was an error, this value will be set. */
    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    /** Latest modeled option chain state. */
    @CheckForNull
    public OptionChain getChain() {
        return chain;
    }

    @Override
    public String toString() {
        return "BinaryOptionChainResponse{" +
            "error=" + error +
            "," + "chain=" + chain +
        "}";
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A flag of 0 means null and 1 means present. The error goes before the chain, and
        // createFromParcel relies on that order.
        dest.writeByte((byte) (this.error == null ? 0 : 1));
        if (this.error != null) {
            dest.writeParcelable(this.error, flags);
        }
        dest.writeByte((byte) (this.chain == null ? 0 : 1));
        if (this.chain != null) {
            dest.writeParcelable(this.chain, flags);
        }
    }

    public static final Parcelable.Creator<BinaryOptionChainResponse> CREATOR = new Creator<BinaryOptionChainResponse>() {
        @Override
        public BinaryOptionChainResponse[] newArray(int size) {
            return new BinaryOptionChainResponse[size];
        }

        @Override
        public BinaryOptionChainResponse createFromParcel(Parcel source) {
            ErrorResponse error = null;
            // Any flag other than 1 leaves the field null and reads no parcelable. A flag byte of
            // 0 is therefore never followed by error data.
            if (source.readByte() == 1) {
                error = source.readParcelable(ErrorResponse.class.getClassLoader());
            }
            OptionChain chain = null;
            // The chain flag is read only after any error parcelable has been fully consumed,
            // which is what keeps the byte positions aligned with writeToParcel.
            if (source.readByte() == 1) {
                chain = source.readParcelable(OptionChain.class.getClassLoader());
            }
            return new BinaryOptionChainResponse(error, chain);
        }
    };
}
