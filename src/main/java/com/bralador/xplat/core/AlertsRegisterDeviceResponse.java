/*
 * Holds the outcome of a device registration as two nullable parts, an error and a registration
 * record, and moves them across Android Parcels. writeToParcel writes a presence byte before each
 * part, and CREATOR reads the same bytes in the same order, so the two must change together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class AlertsRegisterDeviceResponse implements Parcelable {
    @CheckForNull
    final ErrorResponse error;

    @CheckForNull
    final AlertDeviceRegistration alertDeviceRegistration;

    /**
     * Neither argument is checked, so either, both or none may be null.
     */
    public AlertsRegisterDeviceResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull AlertDeviceRegistration alertDeviceRegistration) {
        this.error = error;
        this.alertDeviceRegistration = alertDeviceRegistration;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public AlertDeviceRegistration getAlertDeviceRegistration() {
        return alertDeviceRegistration;
    }

    @Override
    public String toString() {
        return "AlertsRegisterDeviceResponse{"
                + "error=" + error
                + ",alertDeviceRegistration=" + alertDeviceRegistration
                + "}";
    }

    @Override
    public int describeContents() {
        // Returns 0, flagging no special contents such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A 0 or 1 marker precedes each part so a null can be skipped. For example, a null error
        // with a set registration writes 0, then 1 and the registration.
        out.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        out.writeByte((byte) (alertDeviceRegistration == null ? 0 : 1));
        if (alertDeviceRegistration != null) {
            out.writeParcelable(alertDeviceRegistration, flags);
        }
    }

    public static final Parcelable.Creator<AlertsRegisterDeviceResponse> CREATOR = new Parcelable.Creator<AlertsRegisterDeviceResponse>() {
        @Override
        public AlertsRegisterDeviceResponse createFromParcel(Parcel in) {
            final ErrorResponse error;
            // Reads must mirror the write order: the error marker and value first, then the
            // registration's. Any byte other than 1 yields null without reading a value.
            if (in.readByte() == 1) {
                // The class loader used is the one that loaded the value's own class.
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            } else {
                error = null;
            }
            final AlertDeviceRegistration alertDeviceRegistration;
            if (in.readByte() == 1) {
                alertDeviceRegistration = in.readParcelable(AlertDeviceRegistration.class.getClassLoader());
            } else {
                alertDeviceRegistration = null;
            }

            return new AlertsRegisterDeviceResponse(error, alertDeviceRegistration);
        }

        @Override
        public AlertsRegisterDeviceResponse[] newArray(int size) {
            // Required by Parcelable.Creator for typed arrays; every element starts null.
            return new AlertsRegisterDeviceResponse[size];
        }
    };
}
