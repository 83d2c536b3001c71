/*
 * Groups the per-alert results of a bulk price-alert delete into one list and parcels it. The list
 * is written with Parcel.writeList, which records each element's type. CREATOR rebuilds a fresh
 * ArrayList with readList, so each element is recreated as a DeletePriceAlertResponse through that
 * class's own CREATOR.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

/**
 * Result of deleting multiple price alerts
 */
public final class DeleteMultipleAlertsResponse implements Parcelable {

    /**
     * List of DeletePriceAlertResponse objects
     */
    final ArrayList<DeletePriceAlertResponse> deleteResponseList;

    public DeleteMultipleAlertsResponse(
            @Nonnull ArrayList<DeletePriceAlertResponse> deleteResponseList) {
        // The list reference is stored as given, not copied, so the caller and this object share
        // it, and getDeleteResponseList returns that same list.
        this.deleteResponseList = deleteResponseList;
    }

    @Nonnull
    public ArrayList<DeletePriceAlertResponse> getDeleteResponseList() {
        return deleteResponseList;
    }

    @Override
    public String toString() {
        return "DeleteMultipleAlertsResponse{" +
                "deleteResponseList=" + deleteResponseList +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // No presence byte is written here, unlike the optional fields in the other response
        // types, because the constructor declares the list @Nonnull.
        dest.writeList(deleteResponseList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<DeleteMultipleAlertsResponse> CREATOR = new Creator<DeleteMultipleAlertsResponse>() {
        @Override
        public DeleteMultipleAlertsResponse createFromParcel(Parcel source) {
            final ArrayList<DeletePriceAlertResponse> deleteResponseList = new ArrayList<DeletePriceAlertResponse>();
            // The target list is created empty before readList appends into it, and the
            // DeletePriceAlertResponse loader lets the parcel resolve the element type.
            source.readList(deleteResponseList, DeletePriceAlertResponse.class.getClassLoader());
            return new DeleteMultipleAlertsResponse(deleteResponseList);
        }

        @Override
        public DeleteMultipleAlertsResponse[] newArray(int size) {
            return new DeleteMultipleAlertsResponse[size];
        }
    };

}
