/*
 * Holds three bond details: a maturity date, an interest rate and a company name, as final fields
 * with getters. The class is a Parcelable: writeToParcel writes a long, a double and a string, and
 * the CREATOR reads them back in that same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import javax.annotation.Nonnull;

public final class TransactionHistoryBond implements Parcelable {
    final @Nonnull Date bondMaturityDate;
    final double bondInterestRate;
    final @Nonnull String bondCompanyName;

    /**
     * Stores arguments without copying or null checks, so the Date is shared with the caller.
     */
    public TransactionHistoryBond(@Nonnull Date bondMaturityDate, double bondInterestRate, @Nonnull String bondCompanyName) {
        this.bondMaturityDate = bondMaturityDate;
        this.bondInterestRate = bondInterestRate;
        this.bondCompanyName = bondCompanyName;
    }

    public @Nonnull Date getBondMaturityDate() {
        return this.bondMaturityDate;
    }

    public double getBondInterestRate() {
        return this.bondInterestRate;
    }

    public @Nonnull String getBondCompanyName() {
        return this.bondCompanyName;
    }

    @Override
    public String toString() {
        return "TransactionHistoryBond{" +
                "bondMaturityDate=" + bondMaturityDate + "," +
                "bondInterestRate=" + bondInterestRate + "," +
                "bondCompanyName=" + bondCompanyName +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Sent as milliseconds from getTime and rebuilt with new Date on read, so a Date of 1500
        // ms returns as the same instant.
        out.writeLong(bondMaturityDate.getTime());
        out.writeDouble(bondInterestRate);
        out.writeString(bondCompanyName);
    }

    public static final Parcelable.Creator<TransactionHistoryBond> CREATOR = new Parcelable.Creator<TransactionHistoryBond>() {
        public TransactionHistoryBond createFromParcel(Parcel in) {
            // Reads must stay in write order (long, double, string), since a Parcel holds no field
            // names.
            Date bondMaturityDate = new Date(in.readLong());
            double bondInterestRate = in.readDouble();
            String bondCompanyName = in.readString();
            return new TransactionHistoryBond(bondMaturityDate, bondInterestRate, bondCompanyName);
        }

        public TransactionHistoryBond[] newArray(int size) {
            return new TransactionHistoryBond[size];
        }
    };
}
