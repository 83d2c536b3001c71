/*
 * Result of a statements request: an optional error and an optional map from integer keys to lists
 * of statements. Each part is parcelled behind a presence byte, the error as a nested Parcelable
 * and the map through writeMap. CREATOR reads them back in that order, filling a new HashMap.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.CheckForNull;

public final class StatementResponse implements Parcelable
{
    final ErrorResponse error;
    final HashMap<Integer, ArrayList<Statement>> statementMapList;

    public StatementResponse(@CheckForNull ErrorResponse error, @CheckForNull HashMap<Integer, ArrayList<Statement>> statementMapList)
    {
        this.error = error;
        this.statementMapList = statementMapList;
    }

    @CheckForNull public ErrorResponse getError()
    {
        return error;
    }

    @CheckForNull public HashMap<Integer, ArrayList<Statement>> getStatementMapList()
    {
        return statementMapList;
    }

    @Override
    public String toString()
    {
        return "StatementResponse{" +
                "error=" + error +
                ",statementMapList=" + statementMapList +
                '}';
    }

    // Begin Parcelable support
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (error == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeParcelable(error, flags);
        }
        if (statementMapList == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            // writeMap writes each key and value with Parcel's generic value encoding, so the
            // Integer keys and the Statement lists, whose elements are Parcelable, are written
            // entry by entry.
            dest.writeMap(statementMapList);
        }
    }

    public static final Parcelable.Creator<StatementResponse> CREATOR = new Parcelable.Creator<StatementResponse>() {
        public StatementResponse createFromParcel(Parcel in) {
            ErrorResponse error;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            } else {
                error = null;
            }
            // Starts as null so that a presence byte other than 1 leaves the map absent rather
            // than empty.
            HashMap<Integer, ArrayList<Statement>> statementMapList = null;
            if (in.readByte() == 1) {
                statementMapList = new HashMap<Integer, ArrayList<Statement>>();
                // Statement's class loader is needed so readMap can find the Statement creator for
                // the elements inside each list.
                in.readMap(statementMapList, Statement.class.getClassLoader());
            }
            return new StatementResponse(error, statementMapList);
        }

        public StatementResponse[] newArray(int size) {
            return new StatementResponse[size];
        }
    };
    // End Parcelable support
}
