/*
 * Carries the parameters of a transaction-history query and copies them across an Android Parcel:
 * an account id, a date range, a category and a hideSweeps flag. Dates go out as epoch
 * milliseconds, the category as its enum ordinal and the flag as 1 or 0. CREATOR reads them back
 * in the same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

public final class TransactionHistoryRequest implements Parcelable {

    public TransactionHistoryRequest(
            @Nonnull String accountId,
            @Nonnull Date fromDate,
            @Nonnull Date toDate,
            @Nonnull TransactionHistoryType type,
            boolean hideSweeps) {
        this.accountId = accountId;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.type = type;
        this.hideSweeps = hideSweeps;
    }

    @Nonnull
    public String getAccountId() {
        return accountId;
    }

    @Nonnull
    public Date getFromDate() {
        return fromDate;
    }

    @Nonnull
    public Date getToDate() {
        return toDate;
    }

    @Nonnull
    public TransactionHistoryType getType() {
        return type;
    }

    public boolean getHideSweeps() {
        return hideSweeps;
    }

    @Override
    public String toString() {
        return "TransactionHistoryRequest{" +
                "accountId=" + accountId + "," +
                "fromDate=" + fromDate + "," +
                "toDate=" + toDate + "," +
                "type=" + type + "," +
                "hideSweeps=" + hideSweeps + 
                "}";
    }

    final String accountId;
    final Date fromDate;
    final Date toDate;
    final TransactionHistoryType type;
    final boolean hideSweeps;
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionHistoryRequest> CREATOR = new Creator<TransactionHistoryRequest>() {
        @Override
        public TransactionHistoryRequest createFromParcel(Parcel source) {
        String accountId = source.readString();
        // Both dates are rebuilt from the epoch milliseconds written by getTime. Nothing here
        // checks that fromDate comes before toDate.
        Date fromDate = new Date(source.readLong());
        Date toDate = new Date(source.readLong());
        // The ordinal indexes TransactionHistoryType.values(); for example, 2 decodes to SELLS
        // with the current constant order. Reordering the enum therefore changes how parcelled
        // requests decode.
        TransactionHistoryType type = TransactionHistoryType.values()[source.readInt()];
        // Any nonzero value reads as true, and writeToParcel stores 1 for true and 0 for false.
        boolean hideSweeps = source.readByte() != 0;

            return new TransactionHistoryRequest(
                    accountId,
                    fromDate,
                    toDate,
                    type,
                    hideSweeps
                    );
        }

        @Override
        public TransactionHistoryRequest[] newArray(int size) {
            return new TransactionHistoryRequest[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountId);
        dest.writeLong(fromDate.getTime());
        dest.writeLong(toDate.getTime());
        // The type must be non-null here, since ordinal is called on it.
        dest.writeInt(type.ordinal());
        dest.writeInt(hideSweeps ? 1 : 0);
    }
}
