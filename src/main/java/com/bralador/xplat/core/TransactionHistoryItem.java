/*
 * Describes one transaction-history entry and moves it through an Android Parcel: identifiers, two
 * dates, text fields, an amount, an asset type, a fee breakdown and two optional detail objects.
 * writeToParcel and CREATOR.createFromParcel form a matched pair. Strings go first, dates travel
 * as epoch milliseconds, the asset type as its ordinal and the fees as a nested parcelable. Each
 * optional part follows a one-byte presence marker. The field references are final, so they never
 * change once the instance is built.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class TransactionHistoryItem implements Parcelable {

    public TransactionHistoryItem(
            @Nonnull String transactionId,
            @Nonnull String type,
            @Nonnull String subtype,
            @Nonnull Date transactionDate,
            @Nonnull Date settlementDate,
            @Nonnull String itemDescription,
            @Nonnull String symbol,
            double amount,
            @Nonnull AssetType assetType,
            @Nonnull String underlyingSymbol,
            @Nonnull TransactionHistoryFees fees,
            @CheckForNull TransactionHistoryTrade tradeData,
            @CheckForNull TransactionHistoryBond bondDate) {
        // Arguments are stored as given with no checks. The dates, assetType and fees must still
        // be non-null by the time writeToParcel runs, because it dereferences them.
        this.transactionId = transactionId;
        this.type = type;
        this.subtype = subtype;
        this.transactionDate = transactionDate;
        this.settlementDate = settlementDate;
        this.itemDescription = itemDescription;
        this.symbol = symbol;
        this.amount = amount;
        this.assetType = assetType;
        this.underlyingSymbol = underlyingSymbol;
        this.fees = fees;
        this.tradeData = tradeData;
        this.bondDate = bondDate;
    }

    @Nonnull
    public String getTransactionId() {
        return transactionId;
    }

    @Nonnull
    public String getType() {
        return type;
    }

    @Nonnull
    public String getSubtype() {
        return subtype;
    }

    @Nonnull
    public Date getTransactionDate() {
        return transactionDate;
    }

    @Nonnull
    public Date getSettlementDate() {
        return settlementDate;
    }

    @Nonnull
    public String getItemDescription() {
        return itemDescription;
    }

    @Nonnull
    public String getSymbol() {
        return symbol;
    }

    public double getAmount() {
        return amount;
    }

    @Nonnull
    public AssetType getAssetType() {
        return assetType;
    }

    @Nonnull
    public String getUnderlyingSymbol() {
        return underlyingSymbol;
    }

    @Nonnull
    public TransactionHistoryFees getFees() {
        return fees;
    }

    /**
     * Returns null when the entry carries no trade details.
     */
    @CheckForNull
    public TransactionHistoryTrade getTradeData() {
        return tradeData;
    }

    @CheckForNull
    public TransactionHistoryBond getBondDate() {
        return bondDate;
    }

    @Override
    public String toString() {
        return "TransactionHistoryItem{" +
                "transactionId=" + transactionId + "," +
                "type=" + type + "," +
                "subtype=" + subtype + "," +
                "transactionDate=" + transactionDate + "," +
                "settlementDate=" + settlementDate + "," +
                "itemDescription=" + itemDescription + "," +
                "symbol=" + symbol + "," +
                "amount=" + amount + "," +
                "assetType=" + assetType + "," +
                "underlyingSymbol=" + underlyingSymbol + "," +
                "fees=" + fees + "," +
                "tradeData=" + tradeData + "," +
                "bondDate=" + bondDate + 
                "}";
    }

    /**
     * These package-visible finals are read directly by the getters and by writeToParcel.
     * tradeData and bondDate may be null, and the rest are expected to be non-null.
     */
    final String transactionId;
    final String type;
    final String subtype;
    final Date transactionDate;
    final Date settlementDate;
    final String itemDescription;
    final String symbol;
    final double amount;
    final AssetType assetType;
    final String underlyingSymbol;
    final TransactionHistoryFees fees;
    final TransactionHistoryTrade tradeData;
    final TransactionHistoryBond bondDate;
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionHistoryItem> CREATOR = new Creator<TransactionHistoryItem>() {
        @Override
        public TransactionHistoryItem createFromParcel(Parcel source) {
        String transactionId = source.readString();
        String type = source.readString();
        String subtype = source.readString();
        // Dates are rebuilt from the milliseconds that writeToParcel stored via getTime; for
        // example, a stored 1500 becomes a Date 1.5 seconds after the epoch.
        Date transactionDate = new Date(source.readLong());
        Date settlementDate = new Date(source.readLong());
        String itemDescription = source.readString();
        String symbol = source.readString();
        double amount = source.readDouble();
        // The int indexes AssetType.values(), so reordering or inserting constants changes what
        // existing parcels decode to. An index outside the array throws
        // ArrayIndexOutOfBoundsException.
        AssetType assetType = AssetType.values()[source.readInt()];
        String underlyingSymbol = source.readString();
        // Fees are read with no presence byte in front of them, unlike the two optional parts that
        // follow.
        TransactionHistoryFees fees = source.readParcelable(TransactionHistoryFees.class.getClassLoader());
        // A byte of 1 means a trade object follows. Any other value yields null and reads no
        // parcelable, which matches the 0 written for a null trade.
        TransactionHistoryTrade tradeData = source.readByte() == 1 ? (TransactionHistoryTrade) source.readParcelable(TransactionHistoryTrade.class.getClassLoader()) : null;
        TransactionHistoryBond bondDate = source.readByte() == 1 ? (TransactionHistoryBond) source.readParcelable(TransactionHistoryBond.class.getClassLoader()) : null;

            return new TransactionHistoryItem(
                    transactionId,
                    type,
                    subtype,
                    transactionDate,
                    settlementDate,
                    itemDescription,
                    symbol,
                    amount,
                    assetType,
                    underlyingSymbol,
                    fees,
                    tradeData,
                    bondDate
                    );
        }

        @Override
        public TransactionHistoryItem[] newArray(int size) {
            return new TransactionHistoryItem[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This field order is the wire format, and createFromParcel reads the same sequence. A new
        // field must take the same position on both sides, or every later read shifts.
        dest.writeString(transactionId);
        dest.writeString(type);
        dest.writeString(subtype);
        // Throws NullPointerException if either date is null, since getTime is called on it
        // directly.
        dest.writeLong(transactionDate.getTime());
        dest.writeLong(settlementDate.getTime());
        dest.writeString(itemDescription);
        dest.writeString(symbol);
        dest.writeDouble(amount);
        dest.writeInt(assetType.ordinal());
        dest.writeString(underlyingSymbol);
        dest.writeParcelable(fees, flags);
        // A presence byte precedes each optional part: 0 for null with nothing after it, or 1
        // followed by the parcelable.
        dest.writeByte((byte) (tradeData == null ? 0 : 1));
        if (tradeData != null) {
            dest.writeParcelable(tradeData, flags);
        }
        dest.writeByte((byte) (bondDate == null ? 0 : 1));
        if (bondDate != null) {
            dest.writeParcelable(bondDate, flags);
        }
    }
}
