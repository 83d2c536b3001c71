package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * A code and message that tell why an account may not deposit checks.
 */
public final class EligibilityMessage implements Parcelable {

    /** The eligibility error code. */
    @Nonnull
    final String code;

    /** The eligibility error message. */
    @Nonnull
    final String message;

    public EligibilityMessage(@Nonnull String code, @Nonnull String message) {
        this.code = code;
        this.message = message;
    }

    /** The eligibility error code. */
    @Nonnull
    public String getCode() {
        return this.code;
    }

    /** The eligibility error message. */
    @Nonnull
    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        return "EligibilityMessage{" +
                "code=" + this.code +
                ",message=" + this.message +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.code);
        parcel.writeString(this.message);
    }

    public static final Parcelable.Creator<EligibilityMessage> CREATOR = new Parcelable.Creator<EligibilityMessage>() {
        @Override
        public EligibilityMessage createFromParcel(Parcel parcel) {
            final String _code = parcel.readString();
            final String _message = parcel.readString();

            return new EligibilityMessage(
                    _code,
                    _message);
        }

        @Override
        public EligibilityMessage[] newArray(int size) {
            return new EligibilityMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
