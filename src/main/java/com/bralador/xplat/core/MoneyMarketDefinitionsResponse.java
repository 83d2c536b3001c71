/*
 * Holds the result of a money-market definitions request: a string-to-string map of values and an
 * error, either of which may be null. Instances are carried through an Android Parcel.
 * writeToParcel writes a presence byte before each field, and CREATOR reads the same sequence back
 * in the same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import javax.annotation.CheckForNull;

public final class MoneyMarketDefinitionsResponse implements Parcelable {
    final HashMap<String, String> moneyMarketValues;

    final ErrorResponse error;

    public MoneyMarketDefinitionsResponse(
            @CheckForNull HashMap<String, String> moneyMarketValues,
            @CheckForNull ErrorResponse error) {
        this.moneyMarketValues = moneyMarketValues;
        this.error = error;
    }

    @CheckForNull
    public HashMap<String, String> getMoneyMarketValues() {
        return moneyMarketValues;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "MoneyMarketDefinitionsResponse{"
            + "moneyMarketValues=" + moneyMarketValues + ","
            + "error=" + error
        + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MoneyMarketDefinitionsResponse> CREATOR =
        new Parcelable.Creator<MoneyMarketDefinitionsResponse>() {
            @Override
            public MoneyMarketDefinitionsResponse createFromParcel(Parcel in) {
                // Each field is preceded by a byte: 1 means the field follows, and any other value
                // leaves it null. Example: a null map with an error present is read as byte 0,
                // then byte 1, then the error.
                HashMap<String, String> moneyMarketValues = null;
                if (in.readByte() == 1) {
                    moneyMarketValues = new HashMap<>();
                    // The map is read into a fresh HashMap using the class loader of the Parcel
                    // class.
                    in.readMap(moneyMarketValues, in.getClass().getClassLoader());
                }
                ErrorResponse error = null;
                if (in.readByte() == 1) {
                    error = in.readParcelable(ErrorResponse.class.getClassLoader());
                }
                return new MoneyMarketDefinitionsResponse(moneyMarketValues, error);
            }

            @Override
            public MoneyMarketDefinitionsResponse[] newArray(int size) {
                return new MoneyMarketDefinitionsResponse[size];
            }
        };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order and presence bytes here must match createFromParcel, or the reader will take
        // map data as the error flag.
        dest.writeByte(
            (byte) (moneyMarketValues == null ? 0 : 1)
        );
        if (moneyMarketValues != null) {
            dest.writeMap(moneyMarketValues);
        }
        dest.writeByte(
            (byte) (error == null ? 0 : 1)
        );
        // The error is only written when present, so an empty slot costs a single byte.
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
    }
}
