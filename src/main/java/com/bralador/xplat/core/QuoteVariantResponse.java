/*
 * Wraps the result of a quote request: an optional error, a required list of QuoteVariant objects
 * and a realtime flag. An instance can carry an error and quotes at the same time, since neither
 * field excludes the other. As an Android Parcelable it writes a presence byte and the error if
 * any, then the list, then the flag, and CREATOR reads them back in that order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class QuoteVariantResponse implements Parcelable {
    final ErrorResponse error;
    /**
     * The getter returns this same list, so a caller that changes it changes the response.
     */
    final ArrayList<QuoteVariant> quotes;
    final boolean isRealtime;

    public QuoteVariantResponse(
            @CheckForNull ErrorResponse error,
            @Nonnull ArrayList<QuoteVariant> quotes,
            boolean isRealtime) {
        this.error = error;
        this.quotes = quotes;
        this.isRealtime = isRealtime;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Nonnull
    public ArrayList<QuoteVariant> getQuotes() {
        return quotes;
    }

    public boolean getIsRealtime() {
        return isRealtime;
    }

    @Override
    public String toString() {
        return "QuoteVariantResponse{" +
                "error=" + error + "," +
                "quotes=" + quotes + "," +
                "isRealtime=" + isRealtime +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A presence byte of 1 is followed by the error, while 0 stands alone; the reader checks
        // for exactly 1.
        out.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        // writeList writes the element count and then each element with a type tag, which readList
        // uses to rebuild each QuoteVariant.
        out.writeList(quotes);
        out.writeInt(isRealtime ? 1 : 0);
    }

    public static final Parcelable.Creator<QuoteVariantResponse> CREATOR =
            new Parcelable.Creator<QuoteVariantResponse>() {
                public QuoteVariantResponse createFromParcel(Parcel in) {
                    ErrorResponse error = null;
                    Byte nullToken = in.readByte();
                    if (nullToken == 1) {
                        // ErrorResponse's class loader resolves the creator named in the parcel.
                        error = in.readParcelable(ErrorResponse.class.getClassLoader());
                    }
                    ArrayList<QuoteVariant> quotes = new ArrayList<>();
                    // readList appends to the list passed in, so starting from an empty list
                    // yields exactly the elements that were written.
                    in.readList(quotes, QuoteVariant.class.getClassLoader());
                    // Any nonzero value reads as true.
                    boolean isRealtime = in.readByte() != 0;

                    return new QuoteVariantResponse(error, quotes, isRealtime);
                }

                public QuoteVariantResponse[] newArray(int size) {
                    return new QuoteVariantResponse[size];
                }
            };
}
