/*
 * Holds the result of listing news-events alerts: an optional error and an optional list of
 * NewsEventsAlertsForSymbol, carried through an Android Parcel. writeToParcel puts a presence byte
 * before each field and writes the list with writeList. createFromParcel reads in the same order
 * and fills a new list only when its byte is 1. Any new field has to be added at the same position
 * in both methods.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public final class GetNewsEventsAlertsResponse implements Parcelable {
    final ErrorResponse error;
    final ArrayList<NewsEventsAlertsForSymbol> newsEventsAlerts;

    /**
     * The list is kept by reference rather than copied.
     */
    public GetNewsEventsAlertsResponse(@CheckForNull ErrorResponse error, @CheckForNull ArrayList<NewsEventsAlertsForSymbol> newsEventsAlerts) {
        this.error = error;
        this.newsEventsAlerts = newsEventsAlerts;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public ArrayList<NewsEventsAlertsForSymbol> getNewsEventsAlerts() {
        return newsEventsAlerts;
    }

    @Override
    public String toString() {
        return "GetNewsEventsAlertsResponse{"
                + "error=" + error + ","
                + "newsEventsAlerts=" + newsEventsAlerts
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
        // Null and empty lists round-trip differently: null comes back as null, while an empty
        // list comes back as an empty ArrayList.
        out.writeByte((byte) (newsEventsAlerts == null ? 0 : 1));
        if (newsEventsAlerts != null) {
          out.writeList(newsEventsAlerts);
        }
    }

    public static final Parcelable.Creator<GetNewsEventsAlertsResponse> CREATOR = new Parcelable.Creator<GetNewsEventsAlertsResponse>() {
        public GetNewsEventsAlertsResponse createFromParcel(Parcel in) {
            ErrorResponse errorResponse = null;
            if (in.readByte() == 1) {
              errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            ArrayList<NewsEventsAlertsForSymbol> arrayList1 = null;
            if (in.readByte() == 1) {
              // readList fills the list it is given, so the empty ArrayList must exist before the
              // call; the element class loader is needed to rebuild NewsEventsAlertsForSymbol
              // objects.
              arrayList1 = new ArrayList<NewsEventsAlertsForSymbol>();
              in.readList(arrayList1, NewsEventsAlertsForSymbol.class.getClassLoader());
            }

            return new GetNewsEventsAlertsResponse(errorResponse, arrayList1);
        }

        public GetNewsEventsAlertsResponse[] newArray(int size) {
            return new GetNewsEventsAlertsResponse[size];
        }
    };
}
