/*
 * Ties one alert type to a device token and a client domain id under a numeric subscription id,
 * and carries that as a Parcelable. The four fields are written in constructor order and read back
 * by position, with AlertType stored as its ordinal.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

public final class AlertSubscription implements Parcelable {

    public AlertSubscription(
            long alertSubscriptionId,
            @Nonnull String deviceToken,
            @Nonnull String clientCdDomainId,
            @Nonnull AlertType alertType) {
        this.alertSubscriptionId = alertSubscriptionId;
        this.deviceToken = deviceToken;
        this.clientCdDomainId = clientCdDomainId;
        this.alertType = alertType;
    }

    final long alertSubscriptionId;

    public long getAlertSubscriptionId() {
        return alertSubscriptionId;
    }

    final String deviceToken;

    @Nonnull
    public String getDeviceToken() {
        return deviceToken;
    }

    final String clientCdDomainId;

    @Nonnull
    public String getClientCdDomainId() {
        return clientCdDomainId;
    }

    final AlertType alertType;

    @Nonnull
    public AlertType getAlertType() {
        return alertType;
    }

    /**
     * Prints all four fields, the device token verbatim.
     */
    @Override
    public String toString() {
        return "AlertSubscription{" +
                "alertSubscriptionId=" + alertSubscriptionId +
                "," + "deviceToken=" + deviceToken +
                "," + "clientCdDomainId=" + clientCdDomainId +
                "," + "alertType=" + alertType +
                "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(alertSubscriptionId);
        out.writeString(deviceToken);
        out.writeString(clientCdDomainId);
        // Writes the AlertType ordinal. Adding or reordering AlertType constants shifts what
        // existing parcels decode to, and an int past the last constant makes the reader throw
        // ArrayIndexOutOfBoundsException.
        out.writeInt(alertType.ordinal());
    }

    public static final Parcelable.Creator<AlertSubscription> CREATOR
            = new Parcelable.Creator<AlertSubscription>() {
        @Override
        public AlertSubscription createFromParcel(Parcel in) {
            // Arguments evaluate left to right, so the long, the two strings and the int are read
            // in write order.
            return new AlertSubscription(
                in.readLong(),
                in.readString(),
                in.readString(),
                AlertType.values()[in.readInt()]
            );
        }

        @Override
        public AlertSubscription[] newArray(int size) {
            return new AlertSubscription[size];
        }
    };
}
