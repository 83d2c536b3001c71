/*
 * Holds a list of rating changes together with an optional error, and converts both to and from an
 * Android Parcel. writeToParcel writes the list first, then a one-byte presence flag (1 or 0), and
 * writes the error only when the flag is 1. CREATOR.createFromParcel reads in exactly that order,
 * so the two methods must always be changed together.
 */
package com.bralador.xplat.core;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** Contains change rating responses. */
public final class RatingResponse implements android.os.Parcelable {

    /**REQUIRED: Information*/
    final ArrayList<Rating> ratings;

    /**Errors if present otherwise null*/
    final ErrorResponse error;

    public RatingResponse(
            @Nonnull ArrayList<Rating> ratings,
            @CheckForNull ErrorResponse error) {
        this.ratings = ratings;
        this.error = error;
    }

    @Nonnull
    public ArrayList<Rating> getRatings() {
        return ratings;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "RatingResponse{"
                + "ratings=" + ratings
                + ",error=" + error
                + "}";
    }

    public static final android.os.Parcelable.Creator<RatingResponse> CREATOR
        = new android.os.Parcelable.Creator<RatingResponse>() {
            @Override
            public RatingResponse createFromParcel(android.os.Parcel in) {
                ArrayList<Rating> _ratings;
                _ratings = new ArrayList<Rating>();
                // Rating's class loader is passed so that readList can rebuild the Rating elements
                // into the new empty list.
                in.readList(_ratings, Rating.class.getClassLoader());

                ErrorResponse _error = null;
                // A flag of 1 means an error follows. Any other value leaves the error null, which
                // matches the 0 that writeToParcel emits when error is null.
                if (in.readByte() == 1) {
                    _error = in.readParcelable(ErrorResponse.class.getClassLoader());
                }

                return new RatingResponse(_ratings, _error);
            }

            @Override
            public RatingResponse[] newArray(int size) {
                return new RatingResponse[size];
            }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel out, int flags) {
        out.writeList(ratings);
        out.writeByte((byte) (error != null ? 1 : 0));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
    }
}
