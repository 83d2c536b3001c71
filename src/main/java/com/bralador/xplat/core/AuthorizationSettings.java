/*
 * Holds the unlock, trade and cash validation settings, each an IdentityType with a timeout in
 * minutes, plus an optional multi-factor flag, and lets them cross a Parcel. Enum fields travel as
 * ordinals and ints as themselves, in a fixed order. Only the multi-factor flag carries a presence
 * byte before its value. writeToParcel and createFromParcel must be edited together, because a
 * mismatch shifts every later read.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

@SuppressWarnings("used")
public final class AuthorizationSettings implements Parcelable {
    final IdentityType unlockValidationMethod;
    final int lockTimeoutInMinutes;
    final IdentityType tradeValidationMethod;
    final int tradeTimeoutInMinutes;
    final IdentityType cashValidationMethod;
    final int cashTimeoutInMinutes;
    /**
     * A boxed Boolean, so null (not set) stays distinct from false, and the parcel format keeps
     * that three-way distinction.
     */
    final Boolean multiFactorEnabled;

    /**
     * No values are checked; zero or negative timeouts are stored as given.
     */
    public AuthorizationSettings(@Nonnull IdentityType unlockValidationMethod, int lockTimeoutInMinutes, @Nonnull IdentityType tradeValidationMethod, int tradeTimeoutInMinutes, @Nonnull IdentityType cashValidationMethod, int cashTimeoutInMinutes, @CheckForNull Boolean multiFactorEnabled) {
        this.unlockValidationMethod = unlockValidationMethod;
        this.lockTimeoutInMinutes = lockTimeoutInMinutes;
        this.tradeValidationMethod = tradeValidationMethod;
        this.tradeTimeoutInMinutes = tradeTimeoutInMinutes;
        this.cashValidationMethod = cashValidationMethod;
        this.cashTimeoutInMinutes = cashTimeoutInMinutes;
        this.multiFactorEnabled = multiFactorEnabled;
    }

    @SuppressWarnings("null")
    @Nonnull
    public IdentityType getUnlockValidationMethod() { return this.unlockValidationMethod; }

    public int getLockTimeoutInMinutes() { return this.lockTimeoutInMinutes; }

    @SuppressWarnings("null")
    @Nonnull
    public IdentityType getTradeValidationMethod() { return this.tradeValidationMethod; }

    public int getTradeTimeoutInMinutes() { return this.tradeTimeoutInMinutes; }

    @SuppressWarnings("null")
    @Nonnull
    public IdentityType getCashValidationMethod() { return this.cashValidationMethod; }

    public int getCashTimeoutInMinutes() { return this.cashTimeoutInMinutes; }

    @SuppressWarnings("null")
    @CheckForNull
    public Boolean getMultiFactorEnabled() { return this.multiFactorEnabled; }

    @Override
    @Nonnull
    public String toString(){
        return "AuthorizationSettings{" +
                "unlockValidationMethod=" + unlockValidationMethod +
                ",lockTimeoutInMinutes=" + lockTimeoutInMinutes +
                ",tradeValidationMethod=" + tradeValidationMethod +
                ",tradeTimeoutInMinutes=" + tradeTimeoutInMinutes +
                ",cashValidationMethod=" + cashValidationMethod +
                ",cashTimeoutInMinutes=" + cashTimeoutInMinutes +
                ",multiFactorEnabled=" + multiFactorEnabled +
                "}";
    }

    public static final Creator<AuthorizationSettings> CREATOR = new Creator<AuthorizationSettings>() {
        @SuppressWarnings("ConstantConditions")
        public AuthorizationSettings createFromParcel(Parcel input) {
            // Each ordinal is mapped back through IdentityType.values(), so reordering the
            // IdentityType constants makes older parcels decode to different methods, and an
            // unknown ordinal throws ArrayIndexOutOfBoundsException.
            IdentityType temp_unlockValidationMethod = IdentityType.values()[input.readInt()];
            int temp_lockTimeoutInMinutes = input.readInt();
            IdentityType temp_tradeValidationMethod = IdentityType.values()[input.readInt()];
            int temp_tradeTimeoutInMinutes = input.readInt();
            IdentityType temp_cashValidationMethod = IdentityType.values()[input.readInt()];
            int temp_cashTimeoutInMinutes = input.readInt();
            Boolean temp_multiFactorEnabled = null;
            // The presence byte comes first: 1 means a value follows and any non-zero value
            // decodes to true; any other presence byte leaves the flag null.
            if(input.readByte() == 1){
                temp_multiFactorEnabled = input.readByte() != 0;
            }
            return new AuthorizationSettings(temp_unlockValidationMethod, temp_lockTimeoutInMinutes, temp_tradeValidationMethod, temp_tradeTimeoutInMinutes, temp_cashValidationMethod, temp_cashTimeoutInMinutes, temp_multiFactorEnabled);
        }
        public AuthorizationSettings[] newArray(int size) {
            return new AuthorizationSettings[size];
        }
    };
    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel output, int flags) {
        // Example: with timeouts 5, 10 and 15 and multiFactorEnabled false, the parcel holds
        // ordinal, 5, ordinal, 10, ordinal, 15, then 1 and 0; with the flag null it ends after a
        // single 0.
        output.writeInt(this.unlockValidationMethod.ordinal());
        output.writeInt(this.lockTimeoutInMinutes);
        output.writeInt(this.tradeValidationMethod.ordinal());
        output.writeInt(this.tradeTimeoutInMinutes);
        output.writeInt(this.cashValidationMethod.ordinal());
        output.writeInt(this.cashTimeoutInMinutes);
        output.writeByte((byte)((this.multiFactorEnabled != null)?1:0));
        if(this.multiFactorEnabled != null){
            // The value is written with writeInt and read back with readByte; Parcel stores bytes
            // as ints, so 1 and 0 round-trip unchanged.
            output.writeInt(this.multiFactorEnabled ? 1 : 0);
        }
    }
}
