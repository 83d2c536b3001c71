/*
 * Carries an optional ErrorResponse and an optional string-to-string map between Android
 * components as a Parcelable. Either field may be null. writeToParcel puts a presence byte before
 * each field, and CREATOR reads those bytes in the same order, rebuilding only the fields marked
 * present.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import javax.annotation.CheckForNull;

public final class VideoDisclosureResponse implements Parcelable {
    final ErrorResponse error;
    final HashMap<String, String> videoDisclosureMap;

    /**
     * Stores both references unchanged; a null in either field is a valid state that parceling
     * preserves.
     */
    public VideoDisclosureResponse(
            @CheckForNull ErrorResponse error,
            @CheckForNull HashMap<String, String> videoDisclosureMap) {

        // Nullable properties
        this.error = error;
        this.videoDisclosureMap = videoDisclosureMap;
    }

    @CheckForNull
    public ErrorResponse getError() {
        return this.error;
    }

    @CheckForNull
    public HashMap<String, String> getVideoDisclosureMap() {
        return this.videoDisclosureMap;
    }

    @Override
    public String toString() {
        return "VideoDisclosureResponse{"
                + "error="
                + this.error
                + ","
                + "videoDisclosureMap="
                + this.videoDisclosureMap
                + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 and then the value when a field is present, or just 0 when it is absent. For
        // example, a null error with a map writes 0, then 1, then the map.
        dest.writeByte((byte) (this.error == null ? 0 : 1));
        if (this.error != null) {
            dest.writeParcelable(this.error, flags);
        }
        dest.writeByte((byte) (this.videoDisclosureMap == null ? 0 : 1));
        if (this.videoDisclosureMap != null) {
            dest.writeMap(this.videoDisclosureMap);
        }
    }

    public static final Creator<VideoDisclosureResponse> CREATOR =
            new Creator<VideoDisclosureResponse>() {
                @Override
                public VideoDisclosureResponse createFromParcel(Parcel source) {
                    // Stays null unless the presence byte is 1, matching writeToParcel's marker.
                    ErrorResponse error = null;
                    // check if error should be read from parcel
                    if (source.readByte() == 1) {
                        error = source.readParcelable(ErrorResponse.class.getClassLoader());
                    }

                    // read the videoDisclosureMap
                    HashMap<String, String> videoDisclosureMap = null;

                    // The map's presence byte is read only after the error section, because the
                    // bytes were written in that order.
                    if (source.readByte() == 1) {
                        // readMap fills an existing map, so one is created only when the marker
                        // says data follows.
                        videoDisclosureMap = new HashMap<>();
                        source.readMap(
                                videoDisclosureMap,
                                source.getClass().getClassLoader());
                    }

                    return new VideoDisclosureResponse(error, videoDisclosureMap);
                }

                @Override
                public VideoDisclosureResponse[] newArray(int size) {
                    return new VideoDisclosureResponse[size];
                }
            };
}
