/*
 * Result of creating a news events alert, holding an optional error and an optional alert with no
 * rule tying the two together. Parcelling writes a presence byte before each one, in the order
 * error then alert, and the creator reads them back in that same order. This is the reverse of the
 * conference-first order in ConferenceResponse, so the two layouts are not interchangeable.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * The CreateNewsEventsAlertsResponse returns the NewsEventsAlert object and an error object when
 * applicable.
 */
public final class CreateNewsEventsAlertsResponse implements Parcelable {
    /**
     * Both fields may be null independently, and the constructor does no checks.
     */
    final ErrorResponse error;
    final NewsEventsAlert newsEventsAlert;

    public CreateNewsEventsAlertsResponse(@CheckForNull ErrorResponse error,
                             @CheckForNull NewsEventsAlert newsEventsAlert) {
        this.error = error;
        this.newsEventsAlert = newsEventsAlert;
    }

    /**
     * @return object representing the error, if any.
     */
    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    /**
     * @return object representing news events alert parameters.
     */
    @CheckForNull
    public NewsEventsAlert getNewsEventsAlert() {
        return newsEventsAlert;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The error flag goes first. For example, an alert without an error writes 0, then 1, then
        // the alert.
        out.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
        out.writeByte((byte) (this.newsEventsAlert != null ? 1 : 0));
        if (this.newsEventsAlert != null) {
            out.writeParcelable(this.newsEventsAlert, flags);
        }
    }

    public static final Creator<CreateNewsEventsAlertsResponse> CREATOR
            = new Creator<CreateNewsEventsAlertsResponse>() {
        @Override
        public CreateNewsEventsAlertsResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            NewsEventsAlert newsEventsAlert = null;

            // The error flag must be consumed before the alert flag; otherwise the alert's bytes
            // would be read in the error's position.
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            if (in.readByte() == 1) {
                newsEventsAlert = in.readParcelable(NewsEventsAlert.class.getClassLoader());
            }

            return new CreateNewsEventsAlertsResponse(error, newsEventsAlert);
        }

        @Override
        public CreateNewsEventsAlertsResponse[] newArray(int size) {
            return new CreateNewsEventsAlertsResponse[size];
        }
    };

    @Override
    public String toString(){
        return "CreateNewsEventsAlertsResponse{" +
                "error=" + error +
                ",newsEventsAlert=" + newsEventsAlert +
                "}";
    }
}
