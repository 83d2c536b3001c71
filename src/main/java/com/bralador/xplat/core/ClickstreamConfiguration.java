/*
 * Bundles the channel and the device description for clickstream tracking; both are required. It
 * parcels the channel as its enum ordinal followed by the nested device info, and CREATOR maps the
 * ordinal back through values() before reading the device info.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class ClickstreamConfiguration
        implements Parcelable {
    public ClickstreamConfiguration(
            @Nonnull
            final ClickstreamChannel channel,
            @Nonnull
            final ClickstreamDeviceInfo deviceInformation) {
        super();

        this.channel = channel;
        this.deviceInformation = deviceInformation;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // Ordinals tie the parcel format to the enum's declaration order. Inserting a constant
        // before an existing one shifts the later ordinals, so a value written as 2 would then
        // decode as a different channel.
        out.writeInt(this.channel.ordinal());
        out.writeParcelable(this.deviceInformation, flags);
    }

    public static final Creator<ClickstreamConfiguration> CREATOR = new Creator<ClickstreamConfiguration>() {
        @Override
        public ClickstreamConfiguration createFromParcel(final Parcel in) {
            // An ordinal outside values() throws ArrayIndexOutOfBoundsException.
            final ClickstreamChannel channel = ClickstreamChannel.values()[in.readInt()];
            final ClickstreamDeviceInfo deviceInformation = in.readParcelable(ClickstreamDeviceInfo.class.getClassLoader());

            return new ClickstreamConfiguration(channel, deviceInformation);
        }

        public ClickstreamConfiguration[] newArray(final int size) {
            return new ClickstreamConfiguration[size];
        }
    };

    @Nonnull
    final ClickstreamChannel channel;

    @Nonnull
    final ClickstreamDeviceInfo deviceInformation;

    @Nonnull
     public ClickstreamChannel getChannel() {
        return this.channel;
    }

    @Nonnull
    public ClickstreamDeviceInfo getDeviceInformation() {
        return this.deviceInformation;
    }

    @Override
    public String toString() {
        return "ClickstreamConfiguration{channel=" + this.channel + ",deviceInformation=" + this.deviceInformation + "}";
    }
}
