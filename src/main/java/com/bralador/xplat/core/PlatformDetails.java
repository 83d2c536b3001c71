/*
 * Holds a snapshot of the host device: OS kind, OS version, device id, manufacturer and model. It
 * is parcelable so Android components can pass it along. OsType travels as its ordinal, and the
 * four strings follow in constructor order.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * Various attributes associated with the current platform
 */
public final class PlatformDetails implements Parcelable {
    @Nonnull
    final OsType osType;

    @Nonnull
    final String osVersion;

    @Nonnull
    final String deviceId;

    @Nonnull
    final String deviceManufacturer;

    @Nonnull
    final String deviceModel;

    /**
     * Stores the arguments without checks. A null osType is kept and fails only when writeToParcel
     * calls ordinal().
     */
    public PlatformDetails(@Nonnull OsType osType, @Nonnull String osVersion, @Nonnull String deviceId, @Nonnull String deviceManufacturer, @Nonnull String deviceModel) {
        this.osType = osType;
        this.osVersion = osVersion;
        this.deviceId = deviceId;
        this.deviceManufacturer = deviceManufacturer;
        this.deviceModel = deviceModel;
    }

    @Nonnull
    public OsType getOsType() {
        return osType;
    }

    @Nonnull
    public String getOsVersion() {
        return osVersion;
    }

    @Nonnull
    public String getDeviceId() {
        return deviceId;
    }

    @Nonnull
    public String getDeviceManufacturer() {
        return deviceManufacturer;
    }

    @Nonnull
    public String getDeviceModel() {
        return deviceModel;
    }


    @Override
    public String toString() {
        return "PlatformDetails{" +
                "osType=" + osType +
                ",osVersion=" + osVersion +
                ",deviceId=" + deviceId +
                ",deviceManufacturer=" + deviceManufacturer +
                ",deviceModel=" + deviceModel +
                "}";
    }

    // Parcelable methods
    public static final Parcelable.Creator<PlatformDetails> CREATOR = new Parcelable.Creator<PlatformDetails>() {
        @Override
        public PlatformDetails createFromParcel(Parcel in) {
            // Reads the OsType ordinal first and uses it to index OsType.values(). The strings
            // then come back in write order: version, id, manufacturer, model. An ordinal outside
            // values() throws ArrayIndexOutOfBoundsException.
            return new PlatformDetails(
                    OsType.values()[in.readInt()],
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readString());
        }

        @Override
        public PlatformDetails[] newArray(int size) {
            return new PlatformDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Ordinal encoding ties parcelled data to the constant order in OsType, so reordering
        // those constants changes what a stored value decodes to.
        dest.writeInt(osType.ordinal());
        dest.writeString(osVersion);
        dest.writeString(deviceId);
        dest.writeString(deviceManufacturer);
        dest.writeString(deviceModel);
    }

}
