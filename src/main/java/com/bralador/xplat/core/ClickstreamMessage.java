/*
 * One clickstream event: a tracking-event kind, a required context string and an optional list of
 * string data. It is parcelled as the event ordinal, then the context, then a presence flag, with
 * the list following only when the flag is 1. CREATOR reads these back in that order.
 * ClickstreamApi.track takes it as the payload.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class ClickstreamMessage
        implements Parcelable {
    public ClickstreamMessage(
            @Nonnull
            final ClickstreamTrackingEvents name,
            @Nonnull
            final String context,
            @CheckForNull
            final ArrayList<String> data) {
        super();

        this.name = name;
        this.context = context;
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        out.writeInt(this.name.ordinal());
        out.writeString(this.context);
        // The flag keeps a null list distinct from an empty one: null writes just 0, while an
        // empty list writes 1 and then an empty list, so it comes back empty rather than null.
        out.writeByte((byte) ((this.data != null) ? 1 : 0));
        if (this.data != null) {
            out.writeList(this.data);
        }
    }

    public static final Creator<ClickstreamMessage> CREATOR = new Creator<ClickstreamMessage>() {
        @Override
        public ClickstreamMessage createFromParcel(final Parcel in) {
            // The event kind is recovered from its ordinal, so 4 maps to DEPOSIT.
            final ClickstreamTrackingEvents name = ClickstreamTrackingEvents.values()[in.readInt()];
            final String context = in.readString();
            ArrayList<String> data = null;
            if (in.readByte() == 1) {
                data = new ArrayList<>();
                in.readList(data, in.getClass().getClassLoader());
            }

            return new ClickstreamMessage(name, context, data);
        }

        public ClickstreamMessage[] newArray(final int size) {
            return new ClickstreamMessage[size];
        }
    };

    @Nonnull
    final ClickstreamTrackingEvents name;

    @Nonnull
    final String context;

    @CheckForNull
    final ArrayList<String> data;

    @Nonnull
    public ClickstreamTrackingEvents getName() {
        return this.name;
    }

    @Nonnull
    public String getContext() {
        return this.context;
    }

    @CheckForNull
    public ArrayList<String> getData() {
        return this.data;
    }

    @Override
    public String toString() {
        return "ClickstreamMessage{name=" + this.name + ",context=" + this.context + ",data=" + this.data + "}";
    }
}
