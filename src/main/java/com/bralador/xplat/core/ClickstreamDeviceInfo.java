/*
 * Describes the device sending clickstream data: device type and OS type as enums, plus OS
 * version, model, manufacturer and app version as required strings. writeToParcel writes the two
 * enums as ordinals and then the four strings. CREATOR reads the same six values in that order to
 * rebuild the record. ClickstreamConfiguration nests it when that object is parcelled.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class ClickstreamDeviceInfo
        implements Parcelable {
    public ClickstreamDeviceInfo(
            @Nonnull
            final ClickstreamDeviceType type,
            @Nonnull
            final ClickstreamDeviceOsType os,
            @Nonnull
            final String osVersion,
            @Nonnull
            final String deviceModel,
            @Nonnull
            final String deviceManufacturer,
            @Nonnull
            final String appVersion) {
        super();

        this.type = type;
        this.os = os;
        this.osVersion = osVersion;
        this.deviceModel = deviceModel;
        this.deviceManufacturer = deviceManufacturer;
        this.appVersion = appVersion;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Type is written before OS; swapping these two writes without swapping the reads would
        // decode each ordinal against the other enum.
        out.writeInt(this.type.ordinal());
        out.writeInt(this.os.ordinal());
        out.writeString(this.osVersion);
        out.writeString(this.deviceModel);
        out.writeString(this.deviceManufacturer);
        out.writeString(this.appVersion);
    }

    public static final Creator<ClickstreamDeviceInfo> CREATOR = new Creator<ClickstreamDeviceInfo>() {
        @Override
        public ClickstreamDeviceInfo createFromParcel(final Parcel in) {
            // values()[n] turns each stored ordinal back into a constant, so 1 becomes TABLET and
            // DROID respectively; an ordinal past the end of values() throws.
            final ClickstreamDeviceType type = ClickstreamDeviceType.values()[in.readInt()];
            final ClickstreamDeviceOsType os = ClickstreamDeviceOsType.values()[in.readInt()];
            // The four strings are read back in write order: OS version, model, manufacturer, app
            // version.
            final String osVersion = in.readString();
            final String deviceModel = in.readString();
            final String deviceManufacturer = in.readString();
            final String appVersion = in.readString();

            return new ClickstreamDeviceInfo(type, os, osVersion, deviceModel, deviceManufacturer, appVersion);
        }

        public ClickstreamDeviceInfo[] newArray(final int size) {
            return new ClickstreamDeviceInfo[size];
        }
    };

    @Nonnull
    final ClickstreamDeviceType type;

    @Nonnull
    final ClickstreamDeviceOsType os;

    @Nonnull
    final String osVersion;

    @Nonnull
    final String deviceModel;

    @Nonnull
    final String deviceManufacturer;

    @Nonnull
    final String appVersion;

    @Nonnull
    public ClickstreamDeviceType getType() {
        return this.type;
    }

    @Nonnull
    public ClickstreamDeviceOsType getOs() {
        return this.os;
    }

    @Nonnull
    public String getOsVersion() {
        return this.osVersion;
    }

    @Nonnull
    public String getDeviceModel() {
        return this.deviceModel;
    }

    @Nonnull
    public String getDeviceManufacturer() {
        return this.deviceManufacturer;
    }

    @Nonnull
    public String getAppVersion() {
        return this.appVersion;
    }

    @Override
    public String toString() {
        return "ClickstreamDeviceInfo{type=" + this.type + ",os=" + this.os + ",osVersion=" + this.osVersion + ",deviceModel=" + this.deviceModel + ",deviceManufacturer=" + this.deviceManufacturer + ",appVersion=" + this.appVersion + "}";
    }
}
