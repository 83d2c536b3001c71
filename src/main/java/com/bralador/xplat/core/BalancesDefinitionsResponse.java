/*
 * Carries the outcome of a balance definitions request: a definitions container, an error, both,
 * or neither, since either field may be null. Parcel writing records each field as a presence byte
 * followed by the object only when it is set, and the CREATOR reads that byte before deciding
 * whether to read the object.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * The response for a balance definitions request.
 */
public final class BalancesDefinitionsResponse implements Parcelable {

    /** The balance definition container. */
    @CheckForNull
    final BalancesDefinitions balancesDefinitions;

    /** The error response. */
    @CheckForNull
    final ErrorResponse error;

    /**
     * Creates a new balance definitions response with the given definitions and error.
     *
     * @param balancesDefinitions The balances definitions dictionary.
     * @param error The error response.
     */
    public BalancesDefinitionsResponse(@CheckForNull BalancesDefinitions balancesDefinitions, @CheckForNull ErrorResponse error) {
        this.balancesDefinitions = balancesDefinitions;
        this.error = error;
    }

    /** The balance definition container. */
    @CheckForNull
    public BalancesDefinitions getBalancesDefinitions() {
        return this.balancesDefinitions;
    }

    /** The error response. */
    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    @Override
    public String toString() {
        return "BalancesDefinitionsResponse{" +
                "balancesDefinitions=" + this.balancesDefinitions +
                ",error=" + this.error +
                "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Flag byte 0 means null and 1 means present; the reader checks for exactly 1, so a
        // response without definitions writes one byte and nothing more for this field.
        parcel.writeByte((byte) ((this.balancesDefinitions == null) ? 0 : 1));
        if (this.balancesDefinitions != null) {
            parcel.writeParcelable(this.balancesDefinitions, flags);
        }
        // The error's flag follows the definitions block, so with definitions null and an error
        // present the parcel holds 0, then 1, then the error.
        parcel.writeByte((byte) ((this.error == null) ? 0 : 1));
        if (this.error != null) {
            parcel.writeParcelable(this.error, flags);
        }
    }

    public static final Parcelable.Creator<BalancesDefinitionsResponse> CREATOR = new Parcelable.Creator<BalancesDefinitionsResponse>() {
        @Override
        public BalancesDefinitionsResponse createFromParcel(Parcel parcel) {
            final BalancesDefinitions _balancesDefinitions = (parcel.readByte() == 1) ? parcel.readParcelable(BalancesDefinitions.class.getClassLoader()) : null;
            // Each readParcelable here is guarded by its own flag byte, so the two reads must stay
            // in the same order as the writes in writeToParcel.
            final ErrorResponse _error = (parcel.readByte() == 1) ? parcel.readParcelable(ErrorResponse.class.getClassLoader()) : null;

            return new BalancesDefinitionsResponse(
                    _balancesDefinitions,
                    _error);
        }

        @Override
        public BalancesDefinitionsResponse[] newArray(int size) {
            return new BalancesDefinitionsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
