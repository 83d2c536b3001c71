/*
 * Bundles twelve string fields (two endpoint URLs, a token and nine user and account descriptors),
 * a long timestamp and a list of account activity keys, and parcels them so they can pass between
 * Android components. writeToParcel emits them in a fixed order ending with the key list, and
 * createFromParcel reads them back in exactly that order before handing them to the constructor.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import javax.annotation.Nonnull;

public final class StreamerInfo implements Parcelable {

    final String binaryUrl;
    final String websocketUrl;
    final String token;
    final long timestamp;
    final String userGroup;
    final String accessLevel;
    final String company;
    final String segment;
    final String userId;
    final String cdDomainId;
    final String authorized;
    final String acl;
    final String appId;
    /**
     * This list is parcelled as tagged String values, and an empty list round-trips as empty.
     */
    final ArrayList<String> accountActivityKeys;

    /**
     * Arguments are stored without checks. The keys list is shared with the caller and is returned
     * unchanged by getAccountActivityKeys.
     */
    public StreamerInfo(
        @Nonnull String binaryUrl,
        @Nonnull String websocketUrl,
        @Nonnull String token,
        long timestamp,
        @Nonnull String userGroup,
        @Nonnull String accessLevel,
        @Nonnull String company,
        @Nonnull String segment,
        @Nonnull String userId,
        @Nonnull String cdDomainId,
        @Nonnull String authorized,
        @Nonnull String acl,
        @Nonnull String appId,
        @Nonnull ArrayList<String> accountActivityKeys
    ) {
        this.binaryUrl = binaryUrl;
        this.websocketUrl = websocketUrl;
        this.token = token;
        this.timestamp = timestamp;
        this.userGroup = userGroup;
        this.accessLevel = accessLevel;
        this.company = company;
        this.segment = segment;
        this.userId = userId;
        this.cdDomainId = cdDomainId;
        this.authorized = authorized;
        this.acl = acl;
        this.appId = appId;
        this.accountActivityKeys = accountActivityKeys;
    }

    @Nonnull
    public String getBinaryUrl() {
        return binaryUrl;
    }
    @Nonnull
    public String getWebsocketUrl() {
        return websocketUrl;
    }
    @Nonnull
    public String getToken() {
        return token;
    }
    public long getTimestamp() {
        return timestamp;
    }
    @Nonnull
    public String getUserGroup() {
        return userGroup;
    }
    @Nonnull
    public String getAccessLevel() {
        return accessLevel;
    }
    @Nonnull
    public String getCompany() {
        return company;
    }
    @Nonnull
    public String getSegment() {
        return segment;
    }
    @Nonnull
    public String getUserId() {
        return userId;
    }
    @Nonnull
    public String getCdDomainId() {
        return cdDomainId;
    }
    @Nonnull
    public String getAuthorized() {
        return authorized;
    }
    @Nonnull
    public String getAcl() {
        return acl;
    }
    @Nonnull
    public String getAppId() {
        return appId;
    }
    @Nonnull
    public ArrayList<String> getAccountActivityKeys() {
        return accountActivityKeys;
    }

    @Override
    public String toString() {
        return "StreamerInfo{"
            + "binaryUrl=" + binaryUrl
            + ",websocketUrl=" + websocketUrl
            + ",token=" + token
            + ",timestamp=" + timestamp
            + ",userGroup=" + userGroup
            + ",accessLevel=" + accessLevel
            + ",company=" + company
            + ",segment=" + segment
            + ",userId=" + userId
            + ",cdDomainId=" + cdDomainId
            + ",authorized=" + authorized
            + ",acl=" + acl
            + ",appId=" + appId
            + ",accountActivityKeys=" + accountActivityKeys
            + "}";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The order of these writes is the whole format. Strings carry no field names, so every
        // read in createFromParcel must match them one for one.
        parcel.writeString(binaryUrl);
        parcel.writeString(websocketUrl);
        parcel.writeString(token);
        // The long sits between token and userGroup. Moving it without moving readLong would make
        // the following string reads misinterpret the bytes.
        parcel.writeLong(timestamp);
        parcel.writeString(userGroup);
        parcel.writeString(accessLevel);
        parcel.writeString(company);
        parcel.writeString(segment);
        parcel.writeString(userId);
        parcel.writeString(cdDomainId);
        parcel.writeString(authorized);
        parcel.writeString(acl);
        parcel.writeString(appId);
        // writeList stores the size followed by each String as a tagged value.
        parcel.writeList(accountActivityKeys);
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that no file descriptors are among the parcelled fields.
        return 0;
    }

    public static final Creator<StreamerInfo> CREATOR = new Creator<StreamerInfo>() {
        @SuppressWarnings("unchecked")
        @Override
        public StreamerInfo createFromParcel(Parcel parcel) {
            // Reading order mirrors writeToParcel: the two URLs, the token, the timestamp, then
            // the nine descriptor strings and finally the key list.
            String tmpBinaryUrl = parcel.readString();
            String tmpWebsocketUrl = parcel.readString();
            String tmpToken = parcel.readString();
            long tmpTimestamp = parcel.readLong();
            String tmpUserGroup = parcel.readString();
            String tmpAccessLevel = parcel.readString();
            String tmpCompany = parcel.readString();
            String tmpSegment = parcel.readString();
            String tmpUserId = parcel.readString();
            String tmpCdDomainId = parcel.readString();
            String tmpAuthorized = parcel.readString();
            String tmpAcl = parcel.readString();
            String tmpAppId = parcel.readString();
            ArrayList<String> tmpAccountActivityKeys = new ArrayList<String>();
            // Strings are decoded by type tag, so the parcel's own class loader is enough. The
            // list starts empty and readList appends each element.
            parcel.readList(tmpAccountActivityKeys, parcel.getClass().getClassLoader());
            return new StreamerInfo(
                tmpBinaryUrl,
                tmpWebsocketUrl,
                tmpToken,
                tmpTimestamp,
                tmpUserGroup,
                tmpAccessLevel,
                tmpCompany,
                tmpSegment,
                tmpUserId,
                tmpCdDomainId,
                tmpAuthorized,
                tmpAcl,
                tmpAppId,
                tmpAccountActivityKeys
            );
        }

        @Override
        public StreamerInfo[] newArray(int size) {
            return new StreamerInfo[size];
        }
    };
}
