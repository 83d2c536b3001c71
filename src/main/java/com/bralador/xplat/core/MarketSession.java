/*
 * Immutable Parcelable pairing a non-null MarketSessionType with a long validDuration. The enum is
 * parcelled as its ordinal and restored by indexing MarketSessionType.values(), followed by the
 * duration.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class MarketSession implements Parcelable {

    @Nonnull
    final MarketSessionType session;

    final long validDuration;

    public MarketSession(@Nonnull MarketSessionType session, long validDuration) {
        this.session = session;
        this.validDuration = validDuration;
    }

    @Nonnull
    public MarketSessionType getSession() {
        return session;
    }

    public long getValidDuration() {
        return validDuration;
    }

    @Override
    public String toString() {
        return "MarketSession{"
                + "session=" + session
                + ",validDuration=" + validDuration
                + "}";
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Ordinal encoding ties the parcel to the enum's declaration order: REGULAR_MARKET writes
        // 1 and reads back as values()[1]. Inserting a constant before it would change what the
        // same number decodes to.
        parcel.writeInt(this.session.ordinal());
        parcel.writeLong(validDuration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MarketSession> CREATOR
            = new Parcelable.Creator<MarketSession>() {
        @Override
        public MarketSession createFromParcel(Parcel in) {
            // An int outside 0 to 5 makes the array index throw ArrayIndexOutOfBoundsException.
            final MarketSessionType session = MarketSessionType.values()[in.readInt()];
            final long validDuration = in.readLong();

            return new MarketSession(session, validDuration);
        }

        @Override
        public MarketSession[] newArray(int size) {
            return new MarketSession[size];
        }
    };
}
