/*
 * Immutable pair of two SectorInfo values, a top and a bottom, passed between Android components
 * as a Parcelable. Both are required, so they are written back to back with writeParcelable and no
 * presence bytes. The CREATOR reads them in the same order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

@SuppressWarnings({"unused", "ALL", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class SectorTopBottom implements Parcelable {

    // Both are non-null by contract, which is why the parcel format has no presence flags for
    // them.
    final SectorInfo top;
    final SectorInfo bottom;

    @SuppressWarnings({"unchecked", "ALL"})
    public SectorTopBottom(
            @Nonnull
            SectorInfo top,
            @Nonnull
            SectorInfo bottom
    ) {
        this.top = top;
        this.bottom = bottom;
    }

    @Nonnull
    public SectorInfo getTop() {
        return top;
    }

    @Nonnull
    public SectorInfo getBottom() {
        return bottom;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("SectorTopBottom{")
            .append("top=").append(top)
            .append(",bottom=").append(bottom)
        .append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order matters: top is written first and must be read first by createFromParcel.
        out.writeParcelable(top, flags);
        out.writeParcelable(bottom, flags);
    }

    public static final Creator<SectorTopBottom> CREATOR = new Creator<SectorTopBottom>() {
        @Override
        public SectorTopBottom createFromParcel(Parcel in) {
            // Passing SectorInfo's class loader lets readParcelable find SectorInfo.CREATOR to
            // rebuild each nested object.
            SectorInfo top = in.readParcelable(SectorInfo.class.getClassLoader());

            SectorInfo bottom = in.readParcelable(SectorInfo.class.getClassLoader());

            return new SectorTopBottom(
                top,
                bottom
            );
        }

        @Override
        public SectorTopBottom[] newArray(int size) {
            return new SectorTopBottom[size];
        }
    };
}
