/*
 * Pairs a list of history items with an optional error and moves both through an Android Parcel.
 * The list is written first with writeList, then a presence byte, then the error parcelable when
 * one is set. CREATOR reads them back in that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class TransactionHistoryResponse implements Parcelable {

    public TransactionHistoryResponse(
            @Nonnull ArrayList<TransactionHistoryItem> items,
            @CheckForNull ErrorResponse error) {
        this.items = items;
        this.error = error;
    }

    @Nonnull
    public ArrayList<TransactionHistoryItem> getItems() {
        return items;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "TransactionHistoryResponse{" +
                "items=" + items + "," +
                "error=" + error + 
                "}";
    }

    final ArrayList<TransactionHistoryItem> items;
    final ErrorResponse error;
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TransactionHistoryResponse> CREATOR = new Creator<TransactionHistoryResponse>() {
        @Override
        public TransactionHistoryResponse createFromParcel(Parcel source) {
        // readList fills a fresh list using the item class's loader, so an empty written list
        // comes back as an empty, non-null list.
        ArrayList<TransactionHistoryItem> items = new ArrayList<>();
        source.readList(items, TransactionHistoryItem.class.getClassLoader());
        // A byte of 1 means an error parcelable follows; any other value leaves the error null.
        ErrorResponse error = source.readByte() == 1 ? (ErrorResponse) source.readParcelable(ErrorResponse.class.getClassLoader()) : null;

            return new TransactionHistoryResponse(
                    items,
                    error
                    );
        }

        @Override
        public TransactionHistoryResponse[] newArray(int size) {
            return new TransactionHistoryResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(items);
        // Writes 0 with nothing after it when there is no error, or 1 followed by the error.
        dest.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
    }
}
