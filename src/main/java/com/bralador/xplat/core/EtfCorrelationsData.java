/*
 * Wraps a list of EtfCorrelation entries so the whole set can be passed as one Parcelable, writing
 * it with writeList and rebuilding it with readList.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class EtfCorrelationsData implements Parcelable {
    final ArrayList<EtfCorrelation> correlations;

    public EtfCorrelationsData(@Nonnull ArrayList<EtfCorrelation> correlations) {
        this.correlations =  correlations;
    }

    /**
     * Returns the list this object holds, not a copy, so changes a caller makes are seen here and
     * in any later parcel write.
     */
    @Nonnull
    public ArrayList<EtfCorrelation> getCorrelations() {
        return correlations;
    }

    @Override
    public String toString() {
        return "EtfCorrelationsData{" +
                "correlations" + "=" + correlations +
        "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@Nonnull Parcel out, int flags) {
        out.writeList(correlations);
    }

    public final static Parcelable.Creator<EtfCorrelationsData> CREATOR = new Parcelable.Creator<EtfCorrelationsData>() {
        @Override
        public EtfCorrelationsData[] newArray(int size) {
            return new EtfCorrelationsData[size];
        }

        @Override
        public EtfCorrelationsData createFromParcel(@Nonnull Parcel in) {
            // Fills a fresh ArrayList and supplies EtfCorrelation's class loader so each element
            // can be recreated; a list written empty comes back empty.
            ArrayList<EtfCorrelation> correlations = new ArrayList<>(); in.readList(correlations, EtfCorrelation.class.getClassLoader());
            return new EtfCorrelationsData(correlations);
        }
    };
}
