/*
 * Immutable response to an alert subscription, holding an optional error and an optional list of
 * AlertSubscription values, that round-trips through an Android Parcel. Each nullable field gets a
 * presence byte, so null and non-null are restored exactly. The list is stored and returned
 * without copying.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public final class SubscribeAlertResponse implements Parcelable {
    final @CheckForNull ErrorResponse error;
    final @CheckForNull ArrayList<AlertSubscription> alertSubscriptions;

    public SubscribeAlertResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull ArrayList<AlertSubscription> alertSubscriptions) {
        this.error = error;
        this.alertSubscriptions = alertSubscriptions;
    }

    public @CheckForNull ErrorResponse getError() { return error; }

    /**
     * Returns the same list the constructor received, so a change made by either the caller or the
     * holder is visible to the other.
     */
    public @CheckForNull ArrayList<AlertSubscription> getAlertSubscriptions() { return alertSubscriptions; }

    @Override
    public String toString() {
        return "SubscribeAlertResponse{"
                + "error=" + error
                + ",alertSubscriptions=" + alertSubscriptions
                + '}';
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte)(error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        out.writeByte((byte)(alertSubscriptions == null ? 0 : 1));
        if (alertSubscriptions != null) {
            // writeList records the size and each element. Reading the elements back needs
            // AlertSubscription's class loader, which createFromParcel supplies.
            out.writeList(alertSubscriptions);
        }
    }

    public static final Parcelable.Creator<SubscribeAlertResponse> CREATOR =
            new Parcelable.Creator<SubscribeAlertResponse>() {
        @Override
        @SuppressWarnings("all")
        public SubscribeAlertResponse createFromParcel(Parcel in) {
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            ArrayList<AlertSubscription> alertSubscriptions = null;
            if (in.readByte() == 1) {
                // A new list is filled only when the marker is 1. A list written as empty comes
                // back as an empty list, while marker 0 comes back as null.
                alertSubscriptions = new ArrayList<AlertSubscription>();
                in.readList(alertSubscriptions, AlertSubscription.class.getClassLoader());
            }
            return new SubscribeAlertResponse(error, alertSubscriptions);
        }

        @Override
        public SubscribeAlertResponse[] newArray(int size) {
            return new SubscribeAlertResponse[size];
        }
    };
}
