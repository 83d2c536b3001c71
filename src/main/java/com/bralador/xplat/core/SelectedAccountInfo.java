/*
 * Immutable record of a cdDomainId string and a combined flag, passed between Android components
 * as a Parcelable. Both fields are required, so the parcel holds the id string and then the flag,
 * with no presence bytes.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;

@SuppressWarnings({"unused", "ALL", "MismatchedQueryAndUpdateOfStringBuilder"})
public final class SelectedAccountInfo implements Parcelable {

    final String cdDomainId;
    // A primitive boolean, always present, so it needs no presence byte.
    final boolean combined;

    @SuppressWarnings({"unchecked", "ALL"})
    public SelectedAccountInfo(
            @Nonnull
            String cdDomainId,
            boolean combined
    ) {
        this.cdDomainId = cdDomainId;
        this.combined = combined;
    }

    @Nonnull
    public String getCdDomainId() {
        return cdDomainId;
    }

    public boolean getCombined() {
        return combined;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        return builder.append("SelectedAccountInfo{")
            .append("cdDomainId=").append(cdDomainId)
            .append(",combined=").append(combined)
        .append("}").toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // cdDomainId is written first and read first, and this order must stay aligned with
        // createFromParcel.
        out.writeString(cdDomainId);
        out.writeInt(combined ? 1 : 0);
    }

    public static final Creator<SelectedAccountInfo> CREATOR = new Creator<SelectedAccountInfo>() {
        @Override
        public SelectedAccountInfo createFromParcel(Parcel in) {
            String cdDomainId = in.readString();

            boolean combined = in.readByte() != 0;

            return new SelectedAccountInfo(
                cdDomainId,
                combined
            );
        }

        @Override
        public SelectedAccountInfo[] newArray(int size) {
            return new SelectedAccountInfo[size];
        }
    };
}
