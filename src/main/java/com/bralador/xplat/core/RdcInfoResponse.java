/*
 * Carries an optional error and an optional list of RdcInfo records across an Android Parcel.
 * Either field may be null on its own, so each one is written after its own presence byte: 1 means
 * the value follows, and 0 means it was null and nothing more is written for it. createFromParcel
 * reads the error flag and error first, then the list flag and list, following the order
 * writeToParcel uses.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

/** Contains any account information which might
render an account either eligible or ineligible
for RDC services.
*/
public final class RdcInfoResponse implements android.os.Parcelable {

    /**Error if present, otherwise null*/
    final ErrorResponse error;

    /**RDC information or null*/
    final ArrayList<RdcInfo> rdcInfo;

    public RdcInfoResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull ArrayList<RdcInfo> rdcInfo) {
        this.error = error;
        this.rdcInfo = rdcInfo;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @CheckForNull
    public ArrayList<RdcInfo> getRdcInfo() {
        return rdcInfo;
    }

    @Override
    public String toString() {
        return "RdcInfoResponse{"
                + "error=" + error
                + ",rdcInfo=" + rdcInfo
                + "}";
    }

    public static final android.os.Parcelable.Creator<RdcInfoResponse> CREATOR
        = new android.os.Parcelable.Creator<RdcInfoResponse>() {
            @Override
            public RdcInfoResponse createFromParcel(android.os.Parcel in) {
                ErrorResponse _error = null;
                if (in.readByte() == 1) {
                    _error = in.readParcelable(ErrorResponse.class.getClassLoader());
                }

                ArrayList<RdcInfo> _rdcInfo;
                // With a flag of 0 the result is null rather than an empty list, so a caller can
                // tell a missing list from one with no entries. For example, writing an empty list
                // gives flag 1 and a zero-length list on the way back.
                if (in.readByte() == 1) {
                    _rdcInfo = new ArrayList<RdcInfo>();
                    in.readList(_rdcInfo, RdcInfo.class.getClassLoader());
                }
                else _rdcInfo = null;

                return new RdcInfoResponse(_error, _rdcInfo);
            }

            @Override
            public RdcInfoResponse[] newArray(int size) {
                return new RdcInfoResponse[size];
            }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
        out.writeByte((byte) (rdcInfo == null ? 0 : 1));
        if (rdcInfo != null) {
            out.writeList(rdcInfo);
        }
    }
}
