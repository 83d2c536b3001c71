/*
 * Holds seven immutable flags, one per named feed, that say whether that feed's data is delayed,
 * and lets them cross process boundaries as an Android Parcelable. writeToParcel emits one value
 * per flag in fixed field order, and CREATOR reads seven values back in that same order, treating
 * any nonzero value as true. Both sides depend on that shared order, so a new flag must be added
 * at the same position in the constructor, the writer and the reader.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

public final class QuoteStatus implements Parcelable {
    /**
     * Package-private and final: the constructor sets every flag once, and the getters only read
     * them.
     */
    final boolean nyseDelayed;
    final boolean nasdaqDelayed;
    final boolean opraDelayed;
    final boolean amexDelayed;
    final boolean cmeDelayed;
    final boolean iceDelayed;
    final boolean forexDelayed;

    public QuoteStatus(
            boolean nyseDelayed,
            boolean nasdaqDelayed,
            boolean opraDelayed,
            boolean amexDelayed,
            boolean cmeDelayed,
            boolean iceDelayed,
            boolean forexDelayed) {
        this.nyseDelayed = nyseDelayed;
        this.nasdaqDelayed = nasdaqDelayed;
        this.opraDelayed = opraDelayed;
        this.amexDelayed = amexDelayed;
        this.cmeDelayed = cmeDelayed;
        this.iceDelayed = iceDelayed;
        this.forexDelayed = forexDelayed;
    }

    public boolean getNyseDelayed() {
        return nyseDelayed;
    }

    public boolean getNasdaqDelayed() {
        return nasdaqDelayed;
    }

    public boolean getOpraDelayed() {
        return opraDelayed;
    }

    public boolean getAmexDelayed() {
        return amexDelayed;
    }

    public boolean getCmeDelayed() {
        return cmeDelayed;
    }

    public boolean getIceDelayed() {
        return iceDelayed;
    }

    public boolean getForexDelayed() {
        return forexDelayed;
    }

    /**
     * Lists every flag as name=value in declaration order, for logging.
     */
    @Override
    public String toString() {
        return "QuoteStatus{" +
                "nyseDelayed=" + nyseDelayed + "," +
                "nasdaqDelayed=" + nasdaqDelayed + "," +
                "opraDelayed=" + opraDelayed + "," +
                "amexDelayed=" + amexDelayed + "," +
                "cmeDelayed=" + cmeDelayed + "," +
                "iceDelayed=" + iceDelayed + "," +
                "forexDelayed=" + forexDelayed +
                "}";
    }

    /**
     * Zero declares that the flattened form carries no special objects such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // A flag is written as 1 for true and 0 for false, in the same order the creator reads the
        // flags.
        out.writeInt(nyseDelayed ? 1 : 0);
        out.writeInt(nasdaqDelayed ? 1 : 0);
        out.writeInt(opraDelayed ? 1 : 0);
        out.writeInt(amexDelayed ? 1 : 0);
        out.writeInt(cmeDelayed ? 1 : 0);
        out.writeInt(iceDelayed ? 1 : 0);
        out.writeInt(forexDelayed ? 1 : 0);
    }

    /**
     * Android finds the creator of a Parcelable through this exact static field name.
     */
    public static final Parcelable.Creator<QuoteStatus> CREATOR =
            new Parcelable.Creator<QuoteStatus>() {
                public QuoteStatus createFromParcel(Parcel in) {
                    // Only a zero reads as false, so any nonzero value read here gives true.
                    boolean nyseDelayed = in.readByte() != 0;
                    boolean nasdaqDelayed = in.readByte() != 0;
                    boolean opraDelayed = in.readByte() != 0;
                    boolean amexDelayed = in.readByte() != 0;
                    boolean cmeDelayed = in.readByte() != 0;
                    boolean iceDelayed = in.readByte() != 0;
                    boolean forexDelayed = in.readByte() != 0;

                    return new QuoteStatus(
                            nyseDelayed,
                            nasdaqDelayed,
                            opraDelayed,
                            amexDelayed,
                            cmeDelayed,
                            iceDelayed,
                            forexDelayed);
                }

                // The array comes back filled with nulls for the framework to populate.
                public QuoteStatus[] newArray(int size) {
                    return new QuoteStatus[size];
                }
            };
}
