/*
 * Holds the result of fetching one news-events alert, an optional error and an optional
 * NewsEventsAlert, and flattens it to an Android Parcel and back. Each field is written as a
 * presence byte followed by the value only when it is non-null. createFromParcel reads the same
 * bytes in the same order, error first, so both methods have to be kept in step.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class GetNewsEventsAlertResponse implements Parcelable {
    final ErrorResponse error;
    final NewsEventsAlert newsEventsAlert;

    /**
     * Both values may be null, and the constructor does not check them against each other.
     */
    public GetNewsEventsAlertResponse(@CheckForNull ErrorResponse error, @CheckForNull NewsEventsAlert newsEventsAlert) {
        this.error = error;
        this.newsEventsAlert = newsEventsAlert;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public NewsEventsAlert getNewsEventsAlert() {
        return newsEventsAlert;
    }

    @Override
    public String toString() {
        return "GetNewsEventsAlertResponse{"
                + "error=" + error + ","
                + "newsEventsAlert=" + newsEventsAlert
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
        // Example: with no error and an alert set, the parcel gets byte 0, then byte 1 and the
        // alert.
        out.writeByte((byte) (newsEventsAlert == null ? 0 : 1));
        if (newsEventsAlert != null) {
          out.writeParcelable(newsEventsAlert, flags);
        }
    }

    public static final Parcelable.Creator<GetNewsEventsAlertResponse> CREATOR = new Parcelable.Creator<GetNewsEventsAlertResponse>() {
        public GetNewsEventsAlertResponse createFromParcel(Parcel in) {
            ErrorResponse errorResponse = null;
            if (in.readByte() == 1) {
              errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            NewsEventsAlert newsEventsAlert = null;
            // The alert is read only when its presence byte is exactly 1; the NewsEventsAlert
            // class loader lets the parcel rebuild that type.
            if (in.readByte() == 1) {
              newsEventsAlert = in.readParcelable(NewsEventsAlert.class.getClassLoader());
            }

            return new GetNewsEventsAlertResponse(errorResponse, newsEventsAlert);
        }

        public GetNewsEventsAlertResponse[] newArray(int size) {
            return new GetNewsEventsAlertResponse[size];
        }
    };
}
