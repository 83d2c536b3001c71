/*
 * Holds a market-data snapshot for one symbol. It covers bid and ask with sizes and ids, mark and
 * last prices with change figures, trade timestamps, open, high, low, close and volume, and asset
 * classification. It also holds regular-market last values, a level-two type and an optional error
 * string. The constructor stores all 36 values as given and the getters return them unchanged,
 * including the mutable Date objects. writeToParcel and CREATOR.createFromParcel flatten and
 * rebuild these fields in one fixed sequence, so a field added to one must be added at the same
 * position in the other.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Implementing Parcelable lets a Quote be put into Android Bundles and Intents; CREATOR is the
 * factory the framework uses to rebuild it.
 */
public final class Quote implements Parcelable {

    /**
     * Prices are written with writeDouble and read with readDouble, so special values such as NaN
     * or infinity pass through a parcel unchanged.
     */
    final double bid;

    /**
     * Sizes and volume are longs that are not range-checked; zero or negative values are stored
     * and parcelled as given.
     */
    final long bidSize;

    /**
     * The id strings are declared non-null and are written with writeString in their slot between
     * the matching price and the next field.
     */
    final String bidId;

    final double ask;

    final long askSize;

    final String askId;

    final double mark;

    final double markChange;

    final double markChangePercent;

    /**
     * Across a parcel only getTime() milliseconds survive: a Date 1500 ms after the epoch is
     * written as the long 1500 and read back as new Date(1500), a distinct object.
     */
    final Date quoteDate;

    final double last;

    final double lastChange;

    final double lastChangePercent;

    final long lastSize;

    final String lastId;

    final Date lastTradeDate;

    final long volume;

    final double open;

    final double high;

    final double low;

    final double close;

    final String exchangeName;

    /**
     * Both asset enums are parcelled by ordinal, so reordering AssetType or AssetSubType constants
     * changes how existing parcels decode.
     */
    final AssetType assetType;

    final AssetSubType assetSubType;

    final boolean realTime;

    final String symbolDescription;

    final String symbol;

    final String cusip;

    final boolean marginable;

    /**
     * Stored as given; the class itself derives no fields from it.
     */
    final boolean isValid;

    /**
     * Kept separately from last and lastChange and parcelled after isValid, next to its own trade
     * timestamp.
     */
    final double regularMarketLast;

    final double regularMarketLastChange;

    final Date regularMarketLastTradeDate;

    /**
     * Parcelled by ordinal, like the asset enums.
     */
    final LevelTwoType levelTwoType;

    final boolean hasSnapQuoteData;

    /**
     * The only nullable field; it travels as a presence byte plus the string.
     */
    final String error;

    /**
     * Arguments follow field order exactly, with nothing copied or checked. A null Date passed
     * here surfaces later as a NullPointerException in writeToParcel, where getTime() is called on
     * it.
     */
    public Quote(double bid, long bidSize, @Nonnull String bidId, double ask, long askSize, @Nonnull String askId, double mark, double markChange, double markChangePercent, @Nonnull Date quoteDate, double last, double lastChange, double lastChangePercent, long lastSize, @Nonnull String lastId, @Nonnull Date lastTradeDate, long volume, double open, double high, double low, double close, @Nonnull String exchangeName, @Nonnull AssetType assetType, @Nonnull AssetSubType assetSubType, boolean realTime, @Nonnull String symbolDescription, @Nonnull String symbol, @Nonnull String cusip, boolean marginable, boolean isValid, double regularMarketLast, double regularMarketLastChange, @Nonnull Date regularMarketLastTradeDate, @Nonnull LevelTwoType levelTwoType, boolean hasSnapQuoteData, @CheckForNull String error) {
        this.bid = bid;
        this.bidSize = bidSize;
        this.bidId = bidId;
        this.ask = ask;
        this.askSize = askSize;
        this.askId = askId;
        this.mark = mark;
        this.markChange = markChange;
        this.markChangePercent = markChangePercent;
        this.quoteDate = quoteDate;
        this.last = last;
        this.lastChange = lastChange;
        this.lastChangePercent = lastChangePercent;
        this.lastSize = lastSize;
        this.lastId = lastId;
        this.lastTradeDate = lastTradeDate;
        this.volume = volume;
        this.open = open;
        this.high = high;
        this.low = low;
        this.close = close;
        this.exchangeName = exchangeName;
        this.assetType = assetType;
        this.assetSubType = assetSubType;
        this.realTime = realTime;
        this.symbolDescription = symbolDescription;
        this.symbol = symbol;
        this.cusip = cusip;
        this.marginable = marginable;
        this.isValid = isValid;
        this.regularMarketLast = regularMarketLast;
        this.regularMarketLastChange = regularMarketLastChange;
        this.regularMarketLastTradeDate = regularMarketLastTradeDate;
        this.levelTwoType = levelTwoType;
        this.hasSnapQuoteData = hasSnapQuoteData;
        this.error = error;
    }

    public double getBid() {
        return this.bid;
    }

    public long getBidSize() {
        return this.bidSize;
    }

    public @Nonnull
    String getBidId() {
        return this.bidId;
    }

    public double getAsk() {
        return this.ask;
    }

    public long getAskSize() {
        return this.askSize;
    }

    public @Nonnull
    String getAskId() {
        return this.askId;
    }

    public double getMark() {
        return this.mark;
    }

    public double getMarkChange() {
        return this.markChange;
    }

    public double getMarkChangePercent() {
        return this.markChangePercent;
    }

    /**
     * Returns the stored Date itself, so calling setTime on the result changes this Quote and
     * anything parcelled from it afterwards.
     */
    public @Nonnull
    Date getQuoteDate() {
        return this.quoteDate;
    }

    public double getLast() {
        return this.last;
    }

    public double getLastChange() {
        return this.lastChange;
    }

    public double getLastChangePercent() {
        return this.lastChangePercent;
    }

    public long getLastSize() {
        return this.lastSize;
    }

    public @Nonnull
    String getLastId() {
        return this.lastId;
    }

    public @Nonnull
    Date getLastTradeDate() {
        return this.lastTradeDate;
    }

    public long getVolume() {
        return this.volume;
    }

    public double getOpen() {
        return this.open;
    }

    public double getHigh() {
        return this.high;
    }

    public double getLow() {
        return this.low;
    }

    public double getClose() {
        return this.close;
    }

    public @Nonnull
    String getExchangeName() {
        return this.exchangeName;
    }

    public @Nonnull
    AssetType getAssetType() {
        return this.assetType;
    }

    public @Nonnull
    AssetSubType getAssetSubType() {
        return this.assetSubType;
    }

    public boolean getRealTime() {
        return this.realTime;
    }

    public @Nonnull
    String getSymbolDescription() {
        return this.symbolDescription;
    }

    public @Nonnull
    String getSymbol() {
        return this.symbol;
    }

    public @Nonnull
    String getCusip() {
        return this.cusip;
    }

    public boolean getMarginable() {
        return this.marginable;
    }

    public boolean getIsValid() {
        return this.isValid;
    }

    public double getRegularMarketLast() {
        return this.regularMarketLast;
    }

    public double getRegularMarketLastChange() {
        return this.regularMarketLastChange;
    }

    public @Nonnull
    Date getRegularMarketLastTradeDate() {
        return this.regularMarketLastTradeDate;
    }

    public @Nonnull
    LevelTwoType getLevelTwoType() {
        return this.levelTwoType;
    }

    public boolean getHasSnapQuoteData() {
        return this.hasSnapQuoteData;
    }

    public @CheckForNull
    String getError() {
        return this.error;
    }

    @Override
    public String toString() {
        // Date fields print through Date.toString, which formats in the JVM's default time zone.
        return "Quote{"
                + "bid=" + bid
                + ",bidSize=" + bidSize
                + ",bidId=" + bidId
                + ",ask=" + ask
                + ",askSize=" + askSize
                + ",askId=" + askId
                + ",mark=" + mark
                + ",markChange=" + markChange
                + ",markChangePercent=" + markChangePercent
                + ",quoteDate=" + quoteDate
                + ",last=" + last
                + ",lastChange=" + lastChange
                + ",lastChangePercent=" + lastChangePercent
                + ",lastSize=" + lastSize
                + ",lastId=" + lastId
                + ",lastTradeDate=" + lastTradeDate
                + ",volume=" + volume
                + ",open=" + open
                + ",high=" + high
                + ",low=" + low
                + ",close=" + close
                + ",exchangeName=" + exchangeName
                + ",assetType=" + assetType
                + ",assetSubType=" + assetSubType
                + ",realTime=" + realTime
                + ",symbolDescription=" + symbolDescription
                + ",symbol=" + symbol
                + ",cusip=" + cusip
                + ",marginable=" + marginable
                + ",isValid=" + isValid
                + ",regularMarketLast=" + regularMarketLast
                + ",regularMarketLastChange=" + regularMarketLastChange
                + ",regularMarketLastTradeDate=" + regularMarketLastTradeDate
                + ",levelTwoType=" + levelTwoType
                + ",hasSnapQuoteData=" + hasSnapQuoteData
                + ",error=" + error
                + "}";
    }

    @Override
    public int describeContents() {
        // Zero: the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence is the wire format; createFromParcel reads fields in exactly this order,
        // so an insertion here needs the matching read at the same position.
        dest.writeDouble(this.bid);
        dest.writeLong(this.bidSize);
        dest.writeString(this.bidId);
        dest.writeDouble(this.ask);
        dest.writeLong(this.askSize);
        dest.writeString(this.askId);
        dest.writeDouble(this.mark);
        dest.writeDouble(this.markChange);
        dest.writeDouble(this.markChangePercent);
        // Dates are reduced to epoch milliseconds; the Date object itself is not written.
        dest.writeLong(this.quoteDate.getTime());
        dest.writeDouble(this.last);
        dest.writeDouble(this.lastChange);
        dest.writeDouble(this.lastChangePercent);
        dest.writeLong(this.lastSize);
        dest.writeString(this.lastId);
        dest.writeLong(this.lastTradeDate.getTime());
        dest.writeLong(this.volume);
        dest.writeDouble(this.open);
        dest.writeDouble(this.high);
        dest.writeDouble(this.low);
        dest.writeDouble(this.close);
        dest.writeString(this.exchangeName);
        // If the constant at index 2 of AssetType is stored, the int 2 is written and later
        // resolved with AssetType.values()[2].
        dest.writeInt(this.assetType.ordinal());
        dest.writeInt(this.assetSubType.ordinal());
        dest.writeInt(this.realTime ? 1 : 0);
        dest.writeString(this.symbolDescription);
        dest.writeString(this.symbol);
        dest.writeString(this.cusip);
        dest.writeInt(this.marginable ? 1 : 0);
        dest.writeInt(this.isValid ? 1 : 0);
        dest.writeDouble(this.regularMarketLast);
        dest.writeDouble(this.regularMarketLastChange);
        dest.writeLong(this.regularMarketLastTradeDate.getTime());
        dest.writeInt(this.levelTwoType.ordinal());
        dest.writeInt(this.hasSnapQuoteData ? 1 : 0);
        // Marker byte 1 is followed by the error string; marker 0 ends the parcel.
        dest.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            dest.writeString(this.error);
        }
    }

    public static final Parcelable.Creator<Quote> CREATOR = new Parcelable.Creator<Quote>() {
        @Override
        public Quote createFromParcel(Parcel in) {
            // Reads mirror the write order one for one; any drift shifts every later field into
            // the wrong slot.
            double bid = in.readDouble();
            long bidSize = in.readLong();
            String bidId = in.readString();
            double ask = in.readDouble();
            long askSize = in.readLong();
            String askId = in.readString();
            double mark = in.readDouble();
            double markChange = in.readDouble();
            double markChangePercent = in.readDouble();
            // Each timestamp comes back as a new Date built from the stored milliseconds.
            Date quoteDate = new Date(in.readLong());
            double last = in.readDouble();
            double lastChange = in.readDouble();
            double lastChangePercent = in.readDouble();
            long lastSize = in.readLong();
            String lastId = in.readString();
            Date lastTradeDate = new Date(in.readLong());
            long volume = in.readLong();
            double open = in.readDouble();
            double high = in.readDouble();
            double low = in.readDouble();
            double close = in.readDouble();
            String exchangeName = in.readString();
            // An ordinal outside the current enum's range makes values()[i] throw
            // ArrayIndexOutOfBoundsException.
            AssetType assetType = AssetType.values()[in.readInt()];
            AssetSubType assetSubType = AssetSubType.values()[in.readInt()];
            // Any nonzero byte reads as true and only zero as false; the same rule applies to
            // marginable, isValid and hasSnapQuoteData.
            boolean realTime = in.readByte() == 0 ? false : true;
            String symbolDescription = in.readString();
            String symbol = in.readString();
            String cusip = in.readString();
            boolean marginable = in.readByte() == 0 ? false : true;
            boolean isValid = in.readByte() == 0 ? false : true;
            double regularMarketLast = in.readDouble();
            double regularMarketLastChange = in.readDouble();
            Date regularMarketLastTradeDate = new Date(in.readLong());
            LevelTwoType levelTwoType = LevelTwoType.values()[in.readInt()];
            boolean hasSnapQuoteData = in.readByte() == 0 ? false : true;
            String error = null;
            // Only a marker of exactly 1 causes the string to be read; otherwise error stays null.
            if (in.readByte() == 1) {
                error = in.readString();
            }
            // Arguments must follow the constructor's order; many neighbours share a type (runs of
            // doubles, longs and Strings), so swapping two of them still compiles but mislabels
            // the values.
            return new Quote(bid, bidSize, bidId, ask, askSize, askId, mark, markChange, markChangePercent, quoteDate, last, lastChange, lastChangePercent, lastSize, lastId, lastTradeDate, volume, open, high, low, close, exchangeName, assetType, assetSubType, realTime, symbolDescription, symbol, cusip, marginable, isValid, regularMarketLast, regularMarketLastChange, regularMarketLastTradeDate, levelTwoType, hasSnapQuoteData, error);
        }

        @Override
        public Quote[] newArray(int size) {
            // Creator contract: returns an array of the requested size with every slot null.
            return new Quote[size];
        }
    };
}
