/*
 * Holds a user's identity and session data and copies it across an Android Parcel: ids, access
 * strings, two status values, two login times, optional streamer info and a list of accounts.
 * writeToParcel and CREATOR share one field order. Strings come first, then the professional
 * status as an ordinal and the stale-password flag as 1 or 0. Next are the two dates as epoch
 * milliseconds and the quote status as a nested parcelable. Streamer info follows behind a
 * presence byte, and the account list comes last.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class UserPrincipal implements Parcelable {

    public UserPrincipal(
            @Nonnull String userId,
            @Nonnull String cdDomainId,
            @Nonnull String primaryAccountId,
            @Nonnull String accessLevel,
            @Nonnull String cusAcl,
            @Nonnull ProfessionalStatus professionalStatus,
            boolean stalePassword,
            @Nonnull Date lastLoginTime,
            @Nonnull Date loginTime,
            @Nonnull QuoteStatus quoteStatus,
            @CheckForNull StreamerInfo streamerInfo,
            @Nonnull ArrayList<Account> accounts) {
        this.userId = userId;
        this.cdDomainId = cdDomainId;
        this.primaryAccountId = primaryAccountId;
        this.accessLevel = accessLevel;
        this.cusAcl = cusAcl;
        this.professionalStatus = professionalStatus;
        this.stalePassword = stalePassword;
        this.lastLoginTime = lastLoginTime;
        this.loginTime = loginTime;
        this.quoteStatus = quoteStatus;
        this.streamerInfo = streamerInfo;
        this.accounts = accounts;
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
    public String getPrimaryAccountId() {
        return primaryAccountId;
    }

    @Nonnull
    public String getAccessLevel() {
        return accessLevel;
    }

    @Nonnull
    public String getCusAcl() {
        return cusAcl;
    }

    @Nonnull
    public ProfessionalStatus getProfessionalStatus() {
        return professionalStatus;
    }

    public boolean getStalePassword() {
        return stalePassword;
    }

    @Nonnull
    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    @Nonnull
    public Date getLoginTime() {
        return loginTime;
    }

    @Nonnull
    public QuoteStatus getQuoteStatus() {
        return quoteStatus;
    }

    @CheckForNull
    public StreamerInfo getStreamerInfo() {
        return streamerInfo;
    }

    @Nonnull
    public ArrayList<Account> getAccounts() {
        return accounts;
    }

    @Override
    public String toString() {
        return "UserPrincipal{" +
                "userId=" + userId + "," +
                "cdDomainId=" + cdDomainId + "," +
                "primaryAccountId=" + primaryAccountId + "," +
                "accessLevel=" + accessLevel + "," +
                "cusAcl=" + cusAcl + "," +
                "professionalStatus=" + professionalStatus + "," +
                "stalePassword=" + stalePassword + "," +
                "lastLoginTime=" + lastLoginTime + "," +
                "loginTime=" + loginTime + "," +
                "quoteStatus=" + quoteStatus + "," +
                "streamerInfo=" + streamerInfo + "," +
                "accounts=" + accounts + 
                "}";
    }

    /**
     * Package-visible finals used by the getters and writeToParcel. Only streamerInfo is marked as
     * possibly null.
     */
    final String userId;
    final String cdDomainId;
    final String primaryAccountId;
    final String accessLevel;
    final String cusAcl;
    final ProfessionalStatus professionalStatus;
    final boolean stalePassword;
    final Date lastLoginTime;
    final Date loginTime;
    final QuoteStatus quoteStatus;
    final StreamerInfo streamerInfo;
    final ArrayList<Account> accounts;
    
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserPrincipal> CREATOR = new Creator<UserPrincipal>() {
        @Override
        public UserPrincipal createFromParcel(Parcel source) {
        String userId = source.readString();
        String cdDomainId = source.readString();
        String primaryAccountId = source.readString();
        String accessLevel = source.readString();
        String cusAcl = source.readString();
        // ProfessionalStatus travels as its ordinal, so its constant order must match on both
        // ends. A bad index throws ArrayIndexOutOfBoundsException.
        ProfessionalStatus professionalStatus = ProfessionalStatus.values()[source.readInt()];
        // Nonzero means true; the writer stores 1 or 0.
        boolean stalePassword = source.readByte() != 0;
        Date lastLoginTime = new Date(source.readLong());
        Date loginTime = new Date(source.readLong());
        // The quote status is read as a parcelable rather than by ordinal, mirroring the
        // writeParcelable call in writeToParcel.
        QuoteStatus quoteStatus = source.readParcelable(QuoteStatus.class.getClassLoader());
        // A byte of 1 means streamer info follows; anything else leaves it null.
        StreamerInfo streamerInfo = source.readByte() == 1 ? (StreamerInfo) source.readParcelable(StreamerInfo.class.getClassLoader()) : null;
        // The accounts are read last into a new list, so an empty written list yields an empty
        // list, not null.
        ArrayList<Account> accounts = new ArrayList<>();
        source.readList(accounts, Account.class.getClassLoader());

            return new UserPrincipal(
                    userId,
                    cdDomainId,
                    primaryAccountId,
                    accessLevel,
                    cusAcl,
                    professionalStatus,
                    stalePassword,
                    lastLoginTime,
                    loginTime,
                    quoteStatus,
                    streamerInfo,
                    accounts
                    );
        }

        @Override
        public UserPrincipal[] newArray(int size) {
            return new UserPrincipal[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is the wire order, and every read in createFromParcel follows it. Inserting a field
        // on only one side would misalign every value after it.
        dest.writeString(userId);
        dest.writeString(cdDomainId);
        dest.writeString(primaryAccountId);
        dest.writeString(accessLevel);
        dest.writeString(cusAcl);
        dest.writeInt(professionalStatus.ordinal());
        dest.writeInt(stalePassword ? 1 : 0);
        // Both dates must be non-null, since getTime is called on them.
        dest.writeLong(lastLoginTime.getTime());
        dest.writeLong(loginTime.getTime());
        dest.writeParcelable(quoteStatus, flags);
        // Writes 0 with nothing after it for null streamer info, or 1 followed by the parcelable.
        dest.writeByte((byte) (streamerInfo == null ? 0 : 1));
        if (streamerInfo != null) {
            dest.writeParcelable(streamerInfo, flags);
        }
        // Accounts go last, matching the final readList in createFromParcel.
        dest.writeList(accounts);
    }
}
