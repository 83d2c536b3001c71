/*
 * Holds a string-to-string map of changes and an optional error, and converts them to and from an
 * Android Parcel. writeToParcel writes the map, then a presence byte, then the error only when it
 * is non-null. createFromParcel reads in that same order, so the field order on both sides must
 * stay aligned.
 */
package com.bralador.xplat.core;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** Container for the RefreshAcl Data Model.
*/
public final class RefreshAclResponse implements android.os.Parcelable {

    final HashMap<String, String> changes;

    final ErrorResponse error;

    public RefreshAclResponse(
            @Nonnull HashMap<String, String> changes,
            @CheckForNull ErrorResponse error) {
        this.changes = changes;
        this.error = error;
    }

    @Nonnull
    public HashMap<String, String> getChanges() {
        return changes;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "RefreshAclResponse{"
                + "changes=" + changes
                + ",error=" + error
                + "}";
    }

    public static final android.os.Parcelable.Creator<RefreshAclResponse> CREATOR
        = new android.os.Parcelable.Creator<RefreshAclResponse>() {
            @Override
            public RefreshAclResponse createFromParcel(android.os.Parcel in) {
                HashMap<String, String> _changes;
                _changes = new HashMap<String, String>();
                // readMap fills the freshly created map, so a map written empty comes back as an
                // empty, non-null map.
                in.readMap(_changes, in.getClass().getClassLoader());

                ErrorResponse _error = null;
                // Any flag other than 1 leaves error null; writeToParcel emits 0 exactly when
                // error is null.
                if (in.readByte() == 1) {
                    _error = in.readParcelable(ErrorResponse.class.getClassLoader());
                }

                return new RefreshAclResponse(_changes, _error);
            }

            @Override
            public RefreshAclResponse[] newArray(int size) {
                return new RefreshAclResponse[size];
            }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeMap(changes);
        out.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
    }
}
