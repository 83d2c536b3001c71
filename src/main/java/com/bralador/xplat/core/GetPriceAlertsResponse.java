/*
 * Holds the result of listing price alerts: an optional error and an optional list of PriceAlert
 * objects, carried through an Android Parcel. Each field gets a presence byte, the error is then
 * written via writeParcelable and the list via writeList. createFromParcel reads the same sequence
 * back and creates a list only when its byte is 1. Both methods must change together if fields are
 * added.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public final class GetPriceAlertsResponse implements Parcelable {
    final ErrorResponse error;
    final ArrayList<PriceAlert> priceAlerts;

    /**
     * The list is stored by reference, so later changes made through the caller's reference show
     * up here.
     */
    public GetPriceAlertsResponse(@CheckForNull ErrorResponse error, @CheckForNull ArrayList<PriceAlert> priceAlerts) {
        this.error = error;
        this.priceAlerts = priceAlerts;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public ArrayList<PriceAlert> getPriceAlerts() {
        return priceAlerts;
    }

    @Override
    public String toString() {
        return "GetPriceAlertsResponse{"
                + "error=" + error + ","
                + "priceAlerts=" + priceAlerts
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
          out.writeParcelable(error, flags);
        }
        // A null list writes only byte 0; an empty list writes byte 1 plus an empty list and is
        // read back as an empty ArrayList, not null.
        out.writeByte((byte) (priceAlerts == null ? 0 : 1));
        if (priceAlerts != null) {
          out.writeList(priceAlerts);
        }
    }

    public static final Parcelable.Creator<GetPriceAlertsResponse> CREATOR = new Parcelable.Creator<GetPriceAlertsResponse>() {
        public GetPriceAlertsResponse createFromParcel(Parcel in) {
            ErrorResponse errorResponse = null;
            if (in.readByte() == 1) {
              errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            ArrayList<PriceAlert> arrayList1 = null;
            if (in.readByte() == 1) {
              // The new ArrayList is the target that readList fills, using PriceAlert's class
              // loader for the elements.
              arrayList1 = new ArrayList<PriceAlert>();
              in.readList(arrayList1, PriceAlert.class.getClassLoader());
            }

            return new GetPriceAlertsResponse(errorResponse, arrayList1);
        }

        public GetPriceAlertsResponse[] newArray(int size) {
            return new GetPriceAlertsResponse[size];
        }
    };
}
