package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

/**
 * Immutable set of four strings passed to EulaService.showEula and on to
 * EulaActivity.createIntent. Its parcel form holds only these four strings.
 */
public final class EulaRequest implements Parcelable {
    final String eulaUrl;
    final String version;
    final String username;
    final String accountId;

    /**
     * @param eulaUrl The URL of the EULA page
     * @param version The revision of the EULA page. The EULA service will display the terms and conditions based on this parameter.
     * @param username Username for page authentication
     * @param accountId The Account ID to accept terms for
     */
    public EulaRequest(
        final @Nonnull String eulaUrl,
        final @Nonnull String version,
        final @Nonnull String username,
        final @Nonnull String accountId) {
        this.eulaUrl = eulaUrl;
        this.version = version;
        this.username = username;
        this.accountId = accountId;
    }

    /**
     * @return The URL of the EULA page
     */
    public @Nonnull String getEulaUrl() {
        return eulaUrl;
    }

    /**
     * @return The revision of the EULA page. The EULA service will display the terms and conditions based on this parameter.
     */
    public @Nonnull String getVersion() {
        return version;
    }

    /**
     * @return Username for page authentication
     */
    public @Nonnull String getUsername() {
        return username;
    }

    /**
     * @return The Account ID to accept terms for
     */
    public @Nonnull String getAccountId() {
        return accountId;
    }

    @Override
    public String toString() {
        return "EulaRequest{eulaUrl=" + eulaUrl + ",version=" + version + ",username=" + username + ",accountId=" + accountId + "}";
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The parcel holds the four strings in this order, and createFromParcel reads them back in
        // the same order. All four are strings, so reordering one side would still load but
        // silently swap the values.
        out.writeString(eulaUrl);
        out.writeString(version);
        out.writeString(username);
        out.writeString(accountId);
    }

    public static final Creator<EulaRequest> CREATOR = new Creator<EulaRequest>() {
        @Override
        public EulaRequest createFromParcel(Parcel in) {
            final String eulaUrl = in.readString();
            final String version = in.readString();
            final String username = in.readString();
            final String accountId = in.readString();
            return new EulaRequest(eulaUrl, version, username, accountId);
        }

        @Override
        public EulaRequest[] newArray(int size) {
            return new EulaRequest[size];
        }
    };
}
