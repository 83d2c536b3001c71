/*
 * Carries the outcome of deleting a device registration as a single optional ErrorResponse and
 * moves it across Android Parcel boundaries. writeToParcel writes a presence byte and then, only
 * when an error exists, the nested parcelable. CREATOR reads the same byte and field in the same
 * order, so the two methods must be changed together.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

/**
 * Deleting a device registration result object
 */
public final class DeleteDeviceRegistrationResponse implements Parcelable {

    /**
     * Status object to provide information about failures
     */
    final ErrorResponse error;

    public DeleteDeviceRegistrationResponse(
            @CheckForNull ErrorResponse error) {
        this.error = error;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "DeleteDeviceRegistrationResponse{" +
                "error=" + error +
                "}";
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A 1 byte marks that an ErrorResponse follows, while 0 means nothing else is written for
        // this field, which lets a null error come back as null.
        dest.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            dest.writeParcelable(error, flags);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public static final Creator<DeleteDeviceRegistrationResponse> CREATOR = new Creator<DeleteDeviceRegistrationResponse>() {
        @Override
        public DeleteDeviceRegistrationResponse createFromParcel(Parcel source) {
            // The flag byte is read first, and any value other than 1 yields a null error without
            // consuming more data. The ErrorResponse class loader lets the parcel locate that
            // class's CREATOR.
            final ErrorResponse error = source.readByte() == 1 ? source.<ErrorResponse>readParcelable(ErrorResponse.class.getClassLoader()) : null;
            return new DeleteDeviceRegistrationResponse(error);
        }

        @Override
        public DeleteDeviceRegistrationResponse[] newArray(int size) {
            return new DeleteDeviceRegistrationResponse[size];
        }
    };

}
