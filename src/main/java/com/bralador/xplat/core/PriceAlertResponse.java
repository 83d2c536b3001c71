/*
 * Carries one PriceAlert together with five lists of option strings and a validity flag, and
 * flattens them into an Android Parcel so they can pass between components. The constructor keeps
 * the lists it is given by reference, and the getters return those same lists, so a change made
 * through a getter shows in this object and in any later parcel. writeToParcel writes the fields
 * in a fixed sequence and CREATOR.createFromParcel reads them back in that sequence, so the two
 * must always change together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class PriceAlertResponse implements Parcelable {

    /**
     * Written as a nested Parcelable, so PriceAlert has to implement Parcelable for
     * writeParcelable to accept it.
     */
    final PriceAlert priceAlert;

    /**
     * Each list is written with writeList, which records the element count followed by each
     * element, and each list is read back into a newly allocated ArrayList.
     */
    final ArrayList<String> priceTypeValues;
    final ArrayList<String> conditionValues;
    final ArrayList<String> exchangeValues;
    final ArrayList<String> percentValues;
    final ArrayList<String> volumeThreshold;
    final boolean isValid;

    public PriceAlertResponse(@Nonnull PriceAlert priceAlert, @Nonnull ArrayList<String> priceTypeValues, @Nonnull ArrayList<String> conditionValues, @Nonnull ArrayList<String> exchangeValues, @Nonnull ArrayList<String> percentValues, @Nonnull ArrayList<String> volumeThreshold, boolean isValid) {
        this.priceAlert = priceAlert;
        this.priceTypeValues = priceTypeValues;
        this.conditionValues = conditionValues;
        this.exchangeValues = exchangeValues;
        this.percentValues = percentValues;
        this.volumeThreshold = volumeThreshold;
        this.isValid = isValid;
    }

    public @Nonnull
    PriceAlert getPriceAlert() {
        return this.priceAlert;
    }

    public @Nonnull
    ArrayList<String> getPriceTypeValues() {
        return this.priceTypeValues;
    }

    public @Nonnull
    ArrayList<String> getConditionValues() {
        return this.conditionValues;
    }

    public @Nonnull
    ArrayList<String> getExchangeValues() {
        return this.exchangeValues;
    }

    public @Nonnull
    ArrayList<String> getPercentValues() {
        return this.percentValues;
    }

    public @Nonnull
    ArrayList<String> getVolumeThreshold() {
        return this.volumeThreshold;
    }

    public boolean getIsValid() {
        return this.isValid;
    }

    @Override
    public String toString() {
        // The lists print through ArrayList.toString, so two values a and b appear as [a, b].
        return "PriceAlertResponse{"
                + "priceAlert=" + priceAlert
                + ",priceTypeValues=" + priceTypeValues
                + ",conditionValues=" + conditionValues
                + ",exchangeValues=" + exchangeValues
                + ",percentValues=" + percentValues
                + ",volumeThreshold=" + volumeThreshold
                + ",isValid=" + isValid
                + "}";
    }

    @Override
    public int describeContents() {
        // Zero tells the Parcelable framework that the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format: the reader expects the PriceAlert first, then the
        // five lists in this exact sequence, then the flag.
        dest.writeParcelable(priceAlert, flags);
        dest.writeList(priceTypeValues);
        dest.writeList(conditionValues);
        dest.writeList(exchangeValues);
        dest.writeList(percentValues);
        dest.writeList(volumeThreshold);
        dest.writeInt(isValid ? 1 : 0);
    }

    public static final Parcelable.Creator<PriceAlertResponse> CREATOR = new Parcelable.Creator<PriceAlertResponse>() {
        @Override
        public PriceAlertResponse createFromParcel(Parcel in) {
            // The class loader lets readParcelable find PriceAlert's CREATOR when it rebuilds the
            // nested object.
            PriceAlert priceAlert = in.readParcelable(PriceAlert.class.getClassLoader());
            // readList appends into an existing list, so each list is created empty right before
            // its matching read.
            ArrayList<String> priceTypeValues = new ArrayList<String>();
            in.readList(priceTypeValues, in.getClass().getClassLoader());
            ArrayList<String> conditionValues = new ArrayList<String>();
            in.readList(conditionValues, in.getClass().getClassLoader());
            ArrayList<String> exchangeValues = new ArrayList<String>();
            in.readList(exchangeValues, in.getClass().getClassLoader());
            ArrayList<String> percentValues = new ArrayList<String>();
            in.readList(percentValues, in.getClass().getClassLoader());
            ArrayList<String> volumeThreshold = new ArrayList<String>();
            in.readList(volumeThreshold, in.getClass().getClassLoader());
            // Any nonzero byte becomes true and only zero becomes false.
            boolean isValid = in.readByte() == 0 ? false : true;
            return new PriceAlertResponse(priceAlert, priceTypeValues, conditionValues, exchangeValues, percentValues, volumeThreshold, isValid);
        }

        @Override
        public PriceAlertResponse[] newArray(int size) {
            // Part of the Creator contract: returns an array of the requested size with every slot
            // null.
            return new PriceAlertResponse[size];
        }
    };
}
