/*
 * Holds eight fixed account permissions, seven flags and an option trading level, and moves them
 * between components as a Parcelable. The constructor sets every field once and the getters only
 * read them, so an instance never changes after creation. writeToParcel and
 * CREATOR.createFromParcel must walk the fields in the same order, because the parcel carries bare
 * values with no names or tags.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * What an account is authorized for.
 */
public final class Authorizations implements Parcelable {

    /** Apex account. */
    final boolean apex;

    /** Stock trading. */
    final boolean stockTrading;

    /** Margin trading. */
    final boolean marginTrading;

    /** Streaming news. */
    final boolean streamingNews;

    /** The option trading level. */
    @Nonnull
    final OptionTradingLevel optionTradingLevel;

    /** Streamer access. */
    final boolean streamer;

    /** Advanced margin. */
    final boolean advancedMargin;

    /** Account came from Scottrade. */
    final boolean formerScottradeAccount;

    /**
     * Stores the arguments as given; optionTradingLevel is marked non-null, and a null there
     * throws NullPointerException once writeToParcel calls ordinal() on it.
     */
    public Authorizations(boolean apex, boolean stockTrading, boolean marginTrading, boolean streamingNews, @Nonnull OptionTradingLevel optionTradingLevel, boolean streamer, boolean advancedMargin, boolean formerScottradeAccount) {
        this.apex = apex;
        this.stockTrading = stockTrading;
        this.marginTrading = marginTrading;
        this.streamingNews = streamingNews;
        this.optionTradingLevel = optionTradingLevel;
        this.streamer = streamer;
        this.advancedMargin = advancedMargin;
        this.formerScottradeAccount = formerScottradeAccount;
    }

    /** Apex account. */
    public boolean getApex() {
        return this.apex;
    }

    /** Stock trading. */
    public boolean getStockTrading() {
        return this.stockTrading;
    }

    /** Margin trading. */
    public boolean getMarginTrading() {
        return this.marginTrading;
    }

    /** Streaming news. */
    public boolean getStreamingNews() {
        return this.streamingNews;
    }

    /** The option trading level. */
    @Nonnull
    public OptionTradingLevel getOptionTradingLevel() {
        return this.optionTradingLevel;
    }

    /** Streamer access. */
    public boolean getStreamer() {
        return this.streamer;
    }

    /** Advanced margin. */
    public boolean getAdvancedMargin() {
        return this.advancedMargin;
    }

    /** Account came from Scottrade. */
    public boolean getFormerScottradeAccount() {
        return this.formerScottradeAccount;
    }

    /**
     * Prints each field as name=value in declaration order, which is also the parcel order.
     */
    @Override
    public String toString() {
        return "Authorizations{" +
                "apex=" + this.apex +
                ",stockTrading=" + this.stockTrading +
                ",marginTrading=" + this.marginTrading +
                ",streamingNews=" + this.streamingNews +
                ",optionTradingLevel=" + this.optionTradingLevel +
                ",streamer=" + this.streamer +
                ",advancedMargin=" + this.advancedMargin +
                ",formerScottradeAccount=" + this.formerScottradeAccount +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Every field here is required, so no presence bytes are written; each boolean becomes one
        // byte, 1 for true and 0 for false, giving seven byte values and one int in all.
        parcel.writeByte((byte) (this.apex ? 1 : 0));
        parcel.writeByte((byte) (this.stockTrading ? 1 : 0));
        parcel.writeByte((byte) (this.marginTrading ? 1 : 0));
        parcel.writeByte((byte) (this.streamingNews ? 1 : 0));
        // The level goes out as its ordinal, for example 2 for the third constant, and comes back
        // through values()[2], so writer and reader need the same constant order.
        parcel.writeInt(this.optionTradingLevel.ordinal());
        parcel.writeByte((byte) (this.streamer ? 1 : 0));
        parcel.writeByte((byte) (this.advancedMargin ? 1 : 0));
        parcel.writeByte((byte) (this.formerScottradeAccount ? 1 : 0));
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; its reads must mirror
     * writeToParcel one for one, or every later field would be read from the wrong position.
     */
    public static final Parcelable.Creator<Authorizations> CREATOR = new Parcelable.Creator<Authorizations>() {
        @Override
        public Authorizations createFromParcel(Parcel parcel) {
            // Any non-zero byte reads as true, so only 0 yields false.
            final boolean _apex = parcel.readByte() != 0;
            final boolean _stockTrading = parcel.readByte() != 0;
            final boolean _marginTrading = parcel.readByte() != 0;
            final boolean _streamingNews = parcel.readByte() != 0;
            // An int outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException rather
            // than giving a default level.
            final OptionTradingLevel _optionTradingLevel = OptionTradingLevel.values()[parcel.readInt()];
            final boolean _streamer = parcel.readByte() != 0;
            final boolean _advancedMargin = parcel.readByte() != 0;
            final boolean _formerScottradeAccount = parcel.readByte() != 0;

            // The read values go to the constructor in its parameter order, which matches the
            // parcel order.
            return new Authorizations(
                    _apex,
                    _stockTrading,
                    _marginTrading,
                    _streamingNews,
                    _optionTradingLevel,
                    _streamer,
                    _advancedMargin,
                    _formerScottradeAccount);
        }

        @Override
        public Authorizations[] newArray(int size) {
            // The slots of the returned array start as null.
            return new Authorizations[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
