/*
 * Carries the result of a check-status request as an optional error and an optional
 * CheckDepositStatus, and moves it across an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must agree field by field. Each field is preceded by a presence byte, 1
 * when the value follows and 0 when it is left out. Both methods walk the fields in the same
 * order, error first, so changing one means changing the other.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class GetCheckStatusResponse implements Parcelable {
    final ErrorResponse error;
    final CheckDepositStatus checkStatus;

    /**
     * Either or both arguments may be null; nothing here requires that exactly one of them is set.
     */
    public GetCheckStatusResponse(@CheckForNull ErrorResponse error, @CheckForNull CheckDepositStatus checkStatus) {
        this.error = error;
        this.checkStatus = checkStatus;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public CheckDepositStatus getCheckStatus() {
        return checkStatus;
    }

    @Override
    public String toString() {
        return "GetCheckStatusResponse{"
                + "error=" + error + ","
                + "checkStatus=" + checkStatus
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Example: with error set and checkStatus null, the parcel gets byte 1, the error, then
        // byte 0 and nothing more for the second field.
        out.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
          out.writeParcelable(error, flags);
        }
        out.writeByte((byte) (checkStatus == null ? 0 : 1));
        if (checkStatus != null) {
          out.writeParcelable(checkStatus, flags);
        }
    }

    public static final Parcelable.Creator<GetCheckStatusResponse> CREATOR = new Parcelable.Creator<GetCheckStatusResponse>() {
        public GetCheckStatusResponse createFromParcel(Parcel in) {
            ErrorResponse errorResponse = null;
            // Only the exact byte 1 counts as present; any other value leaves the field null and
            // reads nothing further for it.
            if (in.readByte() == 1) {
              errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            CheckDepositStatus checkDepositStatus = null;
            if (in.readByte() == 1) {
              checkDepositStatus = in.readParcelable(CheckDepositStatus.class.getClassLoader());
            }

            return new GetCheckStatusResponse(errorResponse, checkDepositStatus);
        }

        public GetCheckStatusResponse[] newArray(int size) {
            return new GetCheckStatusResponse[size];
        }
    };
}
