package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * An account's web preferences.
 */
public final class WebPreferences implements Parcelable {

    /** The session timeout. */
    final int authTokenTimeout;

    /** Express trading. */
    final boolean expressTrading;

    /** Direct routing of option orders. */
    final boolean directOptionsRouting;

    /** Direct routing of equity orders. */
    final boolean directEquityRouting;

    /** The tax lot method for mutual funds. */
    @Nonnull
    final TaxLotMethod mutualFundTaxLotMethod;

    public WebPreferences(int authTokenTimeout, boolean expressTrading, boolean directOptionsRouting, boolean directEquityRouting, @Nonnull TaxLotMethod mutualFundTaxLotMethod) {
        this.authTokenTimeout = authTokenTimeout;
        this.expressTrading = expressTrading;
        this.directOptionsRouting = directOptionsRouting;
        this.directEquityRouting = directEquityRouting;
        this.mutualFundTaxLotMethod = mutualFundTaxLotMethod;
    }

    /** The session timeout. */
    public int getAuthTokenTimeout() {
        return this.authTokenTimeout;
    }

    /** Express trading. */
    public boolean getExpressTrading() {
        return this.expressTrading;
    }

    /** Direct routing of option orders. */
    public boolean getDirectOptionsRouting() {
        return this.directOptionsRouting;
    }

    /** Direct routing of equity orders. */
    public boolean getDirectEquityRouting() {
        return this.directEquityRouting;
    }

    /** The tax lot method for mutual funds. */
    @Nonnull
    public TaxLotMethod getMutualFundTaxLotMethod() {
        return this.mutualFundTaxLotMethod;
    }

    @Override
    public String toString() {
        return "WebPreferences{" +
                "authTokenTimeout=" + this.authTokenTimeout +
                ",expressTrading=" + this.expressTrading +
                ",directOptionsRouting=" + this.directOptionsRouting +
                ",directEquityRouting=" + this.directEquityRouting +
                ",mutualFundTaxLotMethod=" + this.mutualFundTaxLotMethod +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.authTokenTimeout);
        parcel.writeByte((byte) (this.expressTrading ? 1 : 0));
        parcel.writeByte((byte) (this.directOptionsRouting ? 1 : 0));
        parcel.writeByte((byte) (this.directEquityRouting ? 1 : 0));
        parcel.writeInt(this.mutualFundTaxLotMethod.ordinal());
    }

    public static final Parcelable.Creator<WebPreferences> CREATOR = new Parcelable.Creator<WebPreferences>() {
        @Override
        public WebPreferences createFromParcel(Parcel parcel) {
            final int _authTokenTimeout = parcel.readInt();
            final boolean _expressTrading = parcel.readByte() != 0;
            final boolean _directOptionsRouting = parcel.readByte() != 0;
            final boolean _directEquityRouting = parcel.readByte() != 0;
            final TaxLotMethod _mutualFundTaxLotMethod = TaxLotMethod.values()[parcel.readInt()];

            return new WebPreferences(
                    _authTokenTimeout,
                    _expressTrading,
                    _directOptionsRouting,
                    _directEquityRouting,
                    _mutualFundTaxLotMethod);
        }

        @Override
        public WebPreferences[] newArray(int size) {
            return new WebPreferences[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
