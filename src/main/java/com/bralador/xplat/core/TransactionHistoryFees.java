/*
 * Holds four fee amounts for one transaction as final doubles and copies them through an Android
 * Parcel. writeToParcel emits the four values in a fixed order, and CREATOR reads them back in
 * that same order to rebuild the instance, so both sides must change together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class TransactionHistoryFees implements Parcelable {

    public TransactionHistoryFees(
            double commission,
            double secFees,
            double regulatoryFees,
            double additionalFees) {
        this.commission = commission;
        this.secFees = secFees;
        this.regulatoryFees = regulatoryFees;
        this.additionalFees = additionalFees;
    }

    public double getCommission() {
        return commission;
    }

    public double getSecFees() {
        return secFees;
    }

    public double getRegulatoryFees() {
        return regulatoryFees;
    }

    public double getAdditionalFees() {
        return additionalFees;
    }

    @Override
    public String toString() {
        return "TransactionHistoryFees{" +
                "commission=" + commission + "," +
                "secFees=" + secFees + "," +
                "regulatoryFees=" + regulatoryFees + "," +
                "additionalFees=" + additionalFees + 
                "}";
    }

    final double commission;
    final double secFees;
    final double regulatoryFees;
    final double additionalFees;
    
    @Override
    public int describeContents() {
        // Zero says the parcelled form holds no file descriptors.
        return 0;
    }

    public static final Creator<TransactionHistoryFees> CREATOR = new Creator<TransactionHistoryFees>() {
        @Override
        public TransactionHistoryFees createFromParcel(Parcel source) {
        // Reads must follow writeToParcel's order exactly: commission, SEC fees, regulatory fees,
        // additional fees. All four are doubles, so a swap would not fail and would silently
        // shuffle the amounts.
        double commission = source.readDouble();
        double secFees = source.readDouble();
        double regulatoryFees = source.readDouble();
        double additionalFees = source.readDouble();

            return new TransactionHistoryFees(
                    commission,
                    secFees,
                    regulatoryFees,
                    additionalFees
                    );
        }

        @Override
        public TransactionHistoryFees[] newArray(int size) {
            // Parcel uses this for typed arrays, and every slot starts as null.
            return new TransactionHistoryFees[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(commission);
        dest.writeDouble(secFees);
        dest.writeDouble(regulatoryFees);
        dest.writeDouble(additionalFees);
    }
}
