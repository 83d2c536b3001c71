/*
 * Pairs an optional Ipos value with an optional ErrorResponse; neither, one or both may be null,
 * and the constructor enforces no rule between them. writeToParcel and createFromParcel share a
 * layout in which each part is preceded by a presence byte, ipos first and error second.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class IposResponse implements Parcelable {

    @CheckForNull
    final Ipos ipos;

    @CheckForNull
    final ErrorResponse error;

    public IposResponse(@CheckForNull Ipos ipos, @CheckForNull ErrorResponse error) {
        this.ipos = ipos;
        this.error = error;
    }

    @CheckForNull
    public Ipos getIpos() {
        return ipos;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "IposResponse{"
                + "ipos=" + ipos
                + ",error=" + error
                + "}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // A byte of 1 is followed by the nested parcelable, while 0 means null and nothing else is
        // written. For example, an error-only response writes 0, then 1 and the error.
        parcel.writeByte((byte) ((ipos == null) ? 0 : 1));     //if ipos is null
        if (ipos != null) {
            parcel.writeParcelable(ipos, i);
        }
        parcel.writeByte((byte) ((error == null) ? 0 : 1));     //if error is null
        if (error != null) {
            parcel.writeParcelable(error, i);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<IposResponse> CREATOR
            = new Parcelable.Creator<IposResponse>() {
        @Override
        public IposResponse createFromParcel(Parcel in) {
            Ipos ipos = null;
            // Only a flag of exactly 1 triggers a read. Each nested value is read with its own
            // class's loader so the Parcel can find that type's CREATOR.
            if (in.readByte() == 1) {
                ipos = in.readParcelable(Ipos.class.getClassLoader());
            }

            ErrorResponse errorResponse = null;
            if (in.readByte() == 1) {
                errorResponse = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            return new IposResponse(ipos, errorResponse);
        }

        @Override
        public IposResponse[] newArray(int size) {
            return new IposResponse[size];
        }
    };
}
