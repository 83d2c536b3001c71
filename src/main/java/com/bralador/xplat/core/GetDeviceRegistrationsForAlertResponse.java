/*
 * Holds the answer to a device-registrations lookup for an alert: an optional error plus an
 * optional list of AlertDeviceRegistration entries, both carried across an Android Parcel.
 * Serialization writes a presence byte before each field, then the error through writeParcelable
 * and the list through writeList. createFromParcel reads them back in that exact order, so adding
 * or reordering a field means changing both methods together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public final class GetDeviceRegistrationsForAlertResponse implements Parcelable {
    final ErrorResponse error;
    final ArrayList<AlertDeviceRegistration> alertDeviceRegistration;

    /**
     * The list is stored by reference, so the caller and this object share the same ArrayList.
     */
    public GetDeviceRegistrationsForAlertResponse(@CheckForNull ErrorResponse error, @CheckForNull ArrayList<AlertDeviceRegistration> alertDeviceRegistration) {
        this.error = error;
        this.alertDeviceRegistration = alertDeviceRegistration;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public ArrayList<AlertDeviceRegistration> getAlertDeviceRegistration() {
        return alertDeviceRegistration;
    }

    @Override
    public String toString() {
        return "GetDeviceRegistrationsForAlertResponse{"
                + "error=" + error + ","
                + "alertDeviceRegistration=" + alertDeviceRegistration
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
        // A null list and an empty list stay distinct: null writes only byte 0, while an empty
        // list writes byte 1 followed by writeList's encoding of zero elements.
        out.writeByte((byte) (alertDeviceRegistration == null ? 0 : 1));
        if (alertDeviceRegistration != null) {
          out.writeList(alertDeviceRegistration);
        }
    }

    public static final Parcelable.Creator<GetDeviceRegistrationsForAlertResponse> CREATOR = new Parcelable.Creator<GetDeviceRegistrationsForAlertResponse>() {
        public GetDeviceRegistrationsForAlertResponse createFromParcel(Parcel in) {
            ErrorResponse errorResponse = null;
            if (in.readByte() == 1) {
              errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            ArrayList<AlertDeviceRegistration> arrayList1 = null;
            if (in.readByte() == 1) {
              // readList appends into the list it is handed, so a fresh ArrayList is created
              // first; AlertDeviceRegistration's class loader is used to rebuild each element.
              arrayList1 = new ArrayList<AlertDeviceRegistration>();
              in.readList(arrayList1, AlertDeviceRegistration.class.getClassLoader());
            }

            return new GetDeviceRegistrationsForAlertResponse(errorResponse, arrayList1);
        }

        public GetDeviceRegistrationsForAlertResponse[] newArray(int size) {
            return new GetDeviceRegistrationsForAlertResponse[size];
        }
    };
}
