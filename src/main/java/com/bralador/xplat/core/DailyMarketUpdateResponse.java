/*
 * Result of a daily market update request: a required list of Story items plus an optional error.
 * The list is always parcelled first, followed by a presence byte and, when that byte is 1, the
 * error. The creator reads the list into a fresh ArrayList and then checks the flag.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The DailyMarketUpdateResponse object containing DailyMarketUpdate stories
 */
public final class DailyMarketUpdateResponse implements Parcelable {
    /**
     * Declared non-null, unlike the error, so it is written without a presence flag.
     */
    final ArrayList<Story> stories;
    final ErrorResponse error;

    public DailyMarketUpdateResponse(@Nonnull ArrayList<Story> stories,
            @CheckForNull ErrorResponse error) {
        this.stories = stories;
        this.error = error;
    }

    @Nonnull
    public ArrayList<Story> getStories() {
        return stories;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return error;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The list is written without a presence byte, and an empty list round-trips as an empty
        // list.
        out.writeList(this.stories);
        out.writeByte((byte) (this.error != null ? 1 : 0));
        if (this.error != null) {
            out.writeParcelable(this.error, flags);
        }
    }

    public static final Creator<DailyMarketUpdateResponse> CREATOR
            = new Creator<DailyMarketUpdateResponse>() {
        @Override
        public DailyMarketUpdateResponse createFromParcel(Parcel in) {
            final ArrayList<Story> stories = new ArrayList<>();

            // readList appends into the new list and resolves each Story with Story's class
            // loader. For example, three stories written come back as a list of size 3.
            in.readList(stories, Story.class.getClassLoader());

            ErrorResponse error = null;

            // The error flag follows the list; a flag other than 1 leaves error null.
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }

            return new DailyMarketUpdateResponse(stories, error);
        }

        @Override
        public DailyMarketUpdateResponse[] newArray(int size) {
            return new DailyMarketUpdateResponse[size];
        }
    };
    @Override
    public String toString(){
        return "DailyMarketUpdateResponse{" +
                "stories=" + stories +
                ",error=" + error +
                "}";
    }
}
