package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/**
 * Response that carries an error and/or the device's alert subscriptions. Either may be null.
 */
public final class GetAlertSubscriptionsResponse implements Parcelable {

    /** The error, if the request failed. */
    @CheckForNull
    final ErrorResponse error;

    /** The alert subscriptions. */
    @CheckForNull
    final ArrayList<AlertSubscription> alertSubscription;

    public GetAlertSubscriptionsResponse(@CheckForNull ErrorResponse error, @CheckForNull ArrayList<AlertSubscription> alertSubscription) {
        this.error = error;
        this.alertSubscription = alertSubscription;
    }

    /** The error, if the request failed. */
    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    /** The alert subscriptions. */
    @CheckForNull
    public ArrayList<AlertSubscription> getAlertSubscription() {
        return this.alertSubscription;
    }

    @Override
    public String toString() {
        return "GetAlertSubscriptionsResponse{" +
                "error=" + this.error +
                ",alertSubscription=" + this.alertSubscription +
                "}";
    }

    /**
     * Each optional field is preceded by a presence byte, 1 when present and 0 when null. Fields
     * are written in the order createFromParcel reads them.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeByte((byte) ((this.error != null) ? 1 : 0));
        if (this.error != null) {
            parcel.writeParcelable(this.error, flags);
        }
        parcel.writeByte((byte) ((this.alertSubscription != null) ? 1 : 0));
        if (this.alertSubscription != null) {
            parcel.writeList(this.alertSubscription);
        }
    }

    public static final Parcelable.Creator<GetAlertSubscriptionsResponse> CREATOR = new Parcelable.Creator<GetAlertSubscriptionsResponse>() {
        @Override
        public GetAlertSubscriptionsResponse createFromParcel(Parcel parcel) {
            ErrorResponse _error = null;
            if (parcel.readByte() == 1) {
                _error = parcel.readParcelable(ErrorResponse.class.getClassLoader());
            }
            ArrayList<AlertSubscription> _alertSubscription = null;
            if (parcel.readByte() == 1) {
                _alertSubscription = new ArrayList<>();
                parcel.readList(_alertSubscription, AlertSubscription.class.getClassLoader());
            }

            return new GetAlertSubscriptionsResponse(
                    _error,
                    _alertSubscription);
        }

        @Override
        public GetAlertSubscriptionsResponse[] newArray(int size) {
            return new GetAlertSubscriptionsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
