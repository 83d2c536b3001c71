/*
 * Parcelable record of a watchlist id, a Date and an optional list of EventCounts. The Date
 * travels as epoch milliseconds and the list behind a presence byte. createFromParcel reads the
 * string, the long and the byte in the same order writeToParcel writes them.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/** Information about when cache added and with which counts */
public final class EventCountsCache implements Parcelable {
    final String wachlistId;
    final Date since;
    final ArrayList<EventCounts> counts;

    /**
     * @param wachlistId Watchlist ID
     * @param since Fetched date
     * @param counts Cache of EventCounts
     */
    public EventCountsCache(
        final @Nonnull String wachlistId,
        final @Nonnull Date since,
        final @CheckForNull ArrayList<EventCounts> counts) {
        this.wachlistId = wachlistId;
        // Stored as passed, not copied, so a caller that later changes this Date changes this
        // object too.
        this.since = since;
        this.counts = counts;
    }

    /**
     * @return Watchlist ID
     */
    public @Nonnull String getWachlistId() {
        return wachlistId;
    }

    /**
     * @return Fetched date
     */
    public @Nonnull Date getSince() {
        return since;
    }

    /**
     * @return Cache of EventCounts
     */
    public @CheckForNull ArrayList<EventCounts> getCounts() {
        return counts;
    }

    @Override
    public String toString() {
        return "EventCountsCache{wachlistId=" + wachlistId + ",since=" + since + ",counts=" + counts + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(wachlistId);
        out.writeLong(since.getTime());
        // Byte 1 then the list when present, byte 0 alone when null, so null and empty stay
        // distinct: an empty list comes back empty, and null comes back as null.
        out.writeByte((byte) (counts != null ? 1 : 0));
        if (counts != null) {
            out.writeList(counts);
        }
    }

    public static final Creator<EventCountsCache> CREATOR = new Creator<EventCountsCache>() {
        @Override
        public EventCountsCache createFromParcel(Parcel in) {
            final String wachlistId = in.readString();
            // Only the millisecond value is kept, so the rebuilt Date equals the original but is a
            // new instance.
            final Date since = new Date(in.readLong());
            ArrayList<EventCounts> counts = null;
            if (in.readByte() == 1) {
                counts = new ArrayList<EventCounts>();
                in.readList(counts, EventCounts.class.getClassLoader());
            }
            return new EventCountsCache(wachlistId, since, counts);
        }

        @Override
        public EventCountsCache[] newArray(int size) {
            return new EventCountsCache[size];
        }
    };
}
