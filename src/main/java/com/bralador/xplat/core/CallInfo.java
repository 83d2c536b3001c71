package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * One margin or trading call on an account, as listed in a balance view.
 */
public final class CallInfo implements Parcelable {

    /** The kind of call. */
    @Nonnull
    final CallType callType;

    /** Whether the call is potential or actual. */
    @Nonnull
    final CallState callState;

    /** The amount of the call. */
    final double callValue;

    /** The current value against the call, if known. */
    @CheckForNull
    final Double currentValue;

    /** The label of the account the call is on. */
    @Nonnull
    final String accountLabel;

    public CallInfo(@Nonnull CallType callType, @Nonnull CallState callState, double callValue, @CheckForNull Double currentValue, @Nonnull String accountLabel) {
        this.callType = callType;
        this.callState = callState;
        this.callValue = callValue;
        this.currentValue = currentValue;
        this.accountLabel = accountLabel;
    }

    /** The kind of call. */
    @Nonnull
    public CallType getCallType() {
        return this.callType;
    }

    /** Whether the call is potential or actual. */
    @Nonnull
    public CallState getCallState() {
        return this.callState;
    }

    /** The amount of the call. */
    public double getCallValue() {
        return this.callValue;
    }

    /** The current value against the call, if known. */
    @CheckForNull
    public Double getCurrentValue() {
        return this.currentValue;
    }

    /** The label of the account the call is on. */
    @Nonnull
    public String getAccountLabel() {
        return this.accountLabel;
    }

    @Override
    public String toString() {
        return "CallInfo{" +
                "callType=" + this.callType +
                ",callState=" + this.callState +
                ",callValue=" + this.callValue +
                ",currentValue=" + this.currentValue +
                ",accountLabel=" + this.accountLabel +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.callType.ordinal());
        parcel.writeInt(this.callState.ordinal());
        parcel.writeDouble(this.callValue);
        parcel.writeByte((byte) ((this.currentValue != null) ? 1 : 0));
        if (this.currentValue != null) {
            parcel.writeDouble(this.currentValue);
        }
        parcel.writeString(this.accountLabel);
    }

    public static final Parcelable.Creator<CallInfo> CREATOR = new Parcelable.Creator<CallInfo>() {
        @Override
        public CallInfo createFromParcel(Parcel parcel) {
            final CallType _callType = CallType.values()[parcel.readInt()];
            final CallState _callState = CallState.values()[parcel.readInt()];
            final double _callValue = parcel.readDouble();
            Double _currentValue = null;
            if (parcel.readByte() == 1) {
                _currentValue = parcel.readDouble();
            }
            final String _accountLabel = parcel.readString();

            return new CallInfo(
                    _callType,
                    _callState,
                    _callValue,
                    _currentValue,
                    _accountLabel);
        }

        @Override
        public CallInfo[] newArray(int size) {
            return new CallInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
