/*
 * Carries the result of a splits request as two optional parts, the splits list and an error,
 * either of which may be null; nothing here requires exactly one of them to be set. Each part is
 * parcelled as a presence byte followed, when it is 1, by the nested Parcelable, and CREATOR reads
 * them back in the same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

public final class SplitsResponse implements Parcelable
{
    final Splits splits;
    final ErrorResponse error;

    public SplitsResponse(@CheckForNull Splits splits, @CheckForNull ErrorResponse error)
    {
        this.splits = splits;
        this.error = error;
    }

    @CheckForNull public Splits getSplits()
    {
        return splits;
    }

    @CheckForNull public ErrorResponse getError()
    {
        return error;
    }

    @Override
    public String toString()
    {
        return "SplitsResponse{" +
                "splits=" + splits +
                ",error=" + error +
                '}';
    }

    // Begin Parcelable support
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (splits == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            // writeParcelable also records the class name, which readParcelable uses with the
            // given class loader to pick Splits.CREATOR.
            dest.writeParcelable(splits, flags);
        }
        if (error == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeParcelable(error, flags);
        }
    }

    public static final Parcelable.Creator<SplitsResponse> CREATOR = new Parcelable.Creator<SplitsResponse>() {
        public SplitsResponse createFromParcel(Parcel in) {
            Splits splits;
            // A byte other than 1 leaves splits null and reads no nested object, keeping the next
            // presence byte aligned.
            if (in.readByte() == 1) {
                splits = in.readParcelable(Splits.class.getClassLoader());
            } else {
                splits = null;
            }
            ErrorResponse error;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            } else {
                error = null;
            }
            return new SplitsResponse(splits, error);
        }

        public SplitsResponse[] newArray(int size) {
            return new SplitsResponse[size];
        }
    };
    // End Parcelable support
}
