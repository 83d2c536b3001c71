/*
 * Immutable pair of an optional EventCounts list and an optional ErrorResponse, sent through
 * Android Parcels. Each nullable field is written as a presence byte followed, only when that byte
 * is 1, by its value, and read back in the same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public final class EventCountResponse implements Parcelable {
    final ArrayList<EventCounts> counts;
    final ErrorResponse error;

    /**
     * @param counts Will be null if there is an Error.
     * @param error Will be null if there is no error.
     */
    public EventCountResponse(
        final @CheckForNull ArrayList<EventCounts> counts,
        final @CheckForNull ErrorResponse error) {
        this.counts = counts;
        this.error = error;
    }

    /**
     * @return Will be null if there is an Error.
     */
    public @CheckForNull ArrayList<EventCounts> getCounts() {
        return counts;
    }

    /**
     * @return Will be null if there is no error.
     */
    public @CheckForNull ErrorResponse getError() {
        return error;
    }

    @Override
    public String toString() {
        return "EventCountResponse{counts=" + counts + ",error=" + error + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write and read order must stay counts then error; with counts null and error set, the
        // parcel holds byte 0, byte 1, then the error parcelable.
        out.writeByte((byte) (counts != null ? 1 : 0));
        if (counts != null) {
            // writeList stores each element with its class, so the reader needs the EventCounts
            // class loader to rebuild them.
            out.writeList(counts);
        }
        out.writeByte((byte) (error == null ? 0 : 1));
        if (error != null) {
            out.writeParcelable(error, flags);
        }
    }

    public static final Creator<EventCountResponse> CREATOR = new Creator<EventCountResponse>() {
        @Override
        public EventCountResponse createFromParcel(Parcel in) {
            ArrayList<EventCounts> counts = null;
            // Any byte other than 1 leaves the field null; an empty list is still written with
            // byte 1 and comes back as an empty list, not null.
            if (in.readByte() == 1) {
                counts = new ArrayList<EventCounts>();
                in.readList(counts, EventCounts.class.getClassLoader());
            }
            ErrorResponse error = null;
            if (in.readByte() == 1) {
                error = in.readParcelable(ErrorResponse.class.getClassLoader());
            }
            return new EventCountResponse(counts, error);
        }

        @Override
        public EventCountResponse[] newArray(int size) {
            return new EventCountResponse[size];
        }
    };
}
