/*
 * Records one device's alert registration: a numeric id, device and OS kinds, a domain id, the
 * device token, and the application's name and version. The object is a final-field holder that
 * Android can pass between components as a Parcelable. writeToParcel and the CREATOR walk the
 * seven fields in constructor order, with both enums reduced to ordinals.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class AlertDeviceRegistration implements Parcelable {

    public AlertDeviceRegistration(
            long deviceRegistrationId,
            @Nonnull AlertSubscriptionDeviceType deviceType,
            @Nonnull AlertSubscriptionOsType osType,
            @Nonnull String clientCdDomainId,
            @Nonnull String deviceToken,
            @Nonnull String applicationName,
            @Nonnull String applicationVersion) {
        this.deviceRegistrationId = deviceRegistrationId;
        this.deviceType = deviceType;
        this.osType = osType;
        this.clientCdDomainId = clientCdDomainId;
        this.deviceToken = deviceToken;
        this.applicationName = applicationName;
        this.applicationVersion = applicationVersion;
    }

    /**
     * A primitive long is always present, so the parcel needs no presence flag for it.
     */
    final long deviceRegistrationId;

    public long getDeviceRegistrationId() {
        return deviceRegistrationId;
    }

    final AlertSubscriptionDeviceType deviceType;

    @Nonnull
    public AlertSubscriptionDeviceType getDeviceType() {
        return deviceType;
    }

    final AlertSubscriptionOsType osType;

    @Nonnull
    public AlertSubscriptionOsType getOsType() {
        return osType;
    }

    final String clientCdDomainId;

    @Nonnull
    public String getClientCdDomainId() {
        return clientCdDomainId;
    }

    final String deviceToken;

    @Nonnull
    public String getDeviceToken() {
        return deviceToken;
    }

    final String applicationName;

    @Nonnull
    public String getApplicationName() {
        return applicationName;
    }

    final String applicationVersion;

    @Nonnull
    public String getApplicationVersion() {
        return applicationVersion;
    }

    /**
     * Prints every field verbatim, deviceToken included.
     */
    @Override
    public String toString() {
        return "AlertDeviceRegistration{" +
                "deviceRegistrationId=" + deviceRegistrationId +
                "," + "deviceType=" + deviceType +
                "," + "osType=" + osType +
                "," + "clientCdDomainId=" + clientCdDomainId +
                "," + "deviceToken=" + deviceToken +
                "," + "applicationName=" + applicationName +
                "," + "applicationVersion=" + applicationVersion +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(deviceRegistrationId);
        // Writes the AlertSubscriptionDeviceType ordinal, then the AlertSubscriptionOsType
        // ordinal. The reader indexes values() in the same order, so swapping these lines without
        // swapping the reads would decode each enum from the other's number.
        out.writeInt(deviceType.ordinal());
        out.writeInt(osType.ordinal());
        out.writeString(clientCdDomainId);
        out.writeString(deviceToken);
        out.writeString(applicationName);
        out.writeString(applicationVersion);
    }

    public static final Parcelable.Creator<AlertDeviceRegistration> CREATOR
            = new Parcelable.Creator<AlertDeviceRegistration>() {
        @Override
        public AlertDeviceRegistration createFromParcel(Parcel in) {
            // Arguments are evaluated left to right, so the long, the two ints and the four
            // strings are consumed exactly as written. An int outside an enum's range throws
            // ArrayIndexOutOfBoundsException.
            return new AlertDeviceRegistration(
                in.readLong(),
                AlertSubscriptionDeviceType.values()[in.readInt()],
                AlertSubscriptionOsType.values()[in.readInt()],
                in.readString(),
                in.readString(),
                in.readString(),
                in.readString()
            );
        }

        // Parcelable.Creator requires this for unmarshalling arrays; entries start as null.
        @Override
        public AlertDeviceRegistration[] newArray(int size) {
            return new AlertDeviceRegistration[size];
        }
    };
}
