/*
 * Immutable symbol search result holding an optional error, the query text, an int status and a
 * list of SymbolEntry values, with Android Parcel support. Only error carries a presence byte.
 * query, status and entries are always written and read in that fixed order after it.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class SymbolResult implements Parcelable {
    final @CheckForNull ErrorResponse error;
    final @Nonnull String query;
    final int status;
    final @Nonnull ArrayList<SymbolEntry> entries;

    public SymbolResult(
            @CheckForNull ErrorResponse error,
            @Nonnull String query,
            int status,
            @Nonnull ArrayList<SymbolEntry> entries) {
        this.error = error;
        this.query = query;
        this.status = status;
        this.entries = entries;
    }

    public @CheckForNull ErrorResponse getError() { return error; }

    public @Nonnull String getQuery() { return query; }

    public int getStatus() { return status; }

    /**
     * Returns the stored list itself; the constructor keeps the caller's list without copying.
     */
    public @Nonnull ArrayList<SymbolEntry> getEntries() { return entries; }

    @Override
    public String toString() {
        return "SymbolResult{"
                + "error=" + error
                + ",query=" + query
                + ",status=" + status
                + ",entries=" + entries
                + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte)(error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        // No markers for these three fields: query and entries are declared non-null and status is
        // primitive, so the reader takes them unconditionally.
        out.writeString(query);
        out.writeInt(status);
        out.writeList(entries);
    }

    public static final Parcelable.Creator<SymbolResult> CREATOR =
            new Parcelable.Creator<SymbolResult>() {
        @Override
        @SuppressWarnings("all")
        public SymbolResult createFromParcel(Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            String query = in.readString();
            int status = in.readInt();
            // entries always comes back as a new list, and it is empty when zero elements were
            // written, so it is never null after reading.
            ArrayList<SymbolEntry> entries = new ArrayList<SymbolEntry>();
            // SymbolEntry's class loader is needed for readList to rebuild each Parcelable
            // element.
            in.readList(entries, SymbolEntry.class.getClassLoader());
            return new SymbolResult(error, query, status, entries);
        }

        @Override
        public SymbolResult[] newArray(int size) {
            return new SymbolResult[size];
        }
    };
}
