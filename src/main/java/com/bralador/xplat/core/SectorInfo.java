/*
 * Immutable pair of an optional sector name and an optional percent change, passed between Android
 * components as a Parcelable. Each field is written as a presence byte, followed by the value only
 * when it is non-null. The CREATOR reads them back in the same order, name before changePercent.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.CheckForNull;

@SuppressWarnings({"unused", "ALL", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class SectorInfo implements Parcelable {

    final String name;
    // A Double rather than a double, so an unknown change stays null instead of reading as 0.
    final Double changePercent;

    @SuppressWarnings({"unchecked", "ALL"})
    public SectorInfo(
            @CheckForNull
            String name,
            @CheckForNull
            Double changePercent
    ) {
        this.name = name;
        this.changePercent = changePercent;
    }

    
    @CheckForNull
    public String getName() {
        return name;
    }

    
    @CheckForNull
    public Double getChangePercent() {
        return changePercent;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("SectorInfo{")
            .append("name=").append(name)
            .append(",changePercent=").append(changePercent)
        .append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByte((byte) (name != null ? 1 : 0));
        if (name != null) {
            out.writeString(name);
        }

        // The Double is unboxed only inside the null check; for a null value only the byte 0 is
        // written.
        out.writeByte((byte) (changePercent != null ? 1 : 0));
        if (changePercent != null) {
            out.writeDouble(changePercent);
        }
    }

    public static final Creator<SectorInfo> CREATOR = new Creator<SectorInfo>() {
        @Override
        public SectorInfo createFromParcel(Parcel in) {
            String name = null;
            if (in.readByte() == 1) {
                name = in.readString();
            }

            Double changePercent = null;
            // Only a flag of exactly 1 triggers the read, and any other byte leaves changePercent
            // null.
            if (in.readByte() == 1) {
                changePercent = in.readDouble();
            }

            return new SectorInfo(
                name,
                changePercent
            );
        }

        @Override
        public SectorInfo[] newArray(int size) {
            return new SectorInfo[size];
        }
    };
}
