/*
 * Holds one account's identifiers, descriptive strings, surrogate-id map, authorizations and
 * optional web preferences as final field references, and moves them across Android Parcels.
 * writeToParcel and CREATOR.createFromParcel must walk the fields in the same order, because a
 * Parcel carries no field names. webPreferences, the only nullable field, is preceded by a
 * presence byte. Getters return the stored references directly, so the map returned by
 * getSurrogateIds is the same object the account holds.
 */
package com.bralador.xplat.core;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public final class Account implements Parcelable {

    public Account(
            boolean primary,
            @Nonnull String accountId,
            @Nonnull String displayName,
            @Nonnull String accountDescription,
            @Nonnull String cdDomainId,
            @Nonnull String company,
            @Nonnull String segment,
            @Nonnull String acl,
            @Nonnull HashMap<String, String> surrogateIds,
            @Nonnull Authorizations authorizations,
            @CheckForNull WebPreferences webPreferences) {
        this.primary = primary;
        this.accountId = accountId;
        this.displayName = displayName;
        this.accountDescription = accountDescription;
        this.cdDomainId = cdDomainId;
        this.company = company;
        this.segment = segment;
        this.acl = acl;
        this.surrogateIds = surrogateIds;
        this.authorizations = authorizations;
        this.webPreferences = webPreferences;
    }

    final boolean primary;

    public boolean getPrimary() {
        return primary;
    }

    final String accountId;

    @Nonnull
    public String getAccountId() {
        return accountId;
    }

    final String displayName;

    @Nonnull
    public String getDisplayName() {
        return displayName;
    }

    final String accountDescription;

    @Nonnull
    public String getAccountDescription() {
        return accountDescription;
    }

    final String cdDomainId;

    @Nonnull
    public String getCdDomainId() {
        return cdDomainId;
    }

    final String company;

    @Nonnull
    public String getCompany() {
        return company;
    }

    final String segment;

    @Nonnull
    public String getSegment() {
        return segment;
    }

    final String acl;

    @Nonnull
    public String getAcl() {
        return acl;
    }

    /**
     * The field is final, but the HashMap is not copied in the constructor or the getter, so a
     * change made by any holder of the map shows through this account.
     */
    final HashMap<String, String> surrogateIds;

    @Nonnull
    public HashMap<String, String> getSurrogateIds() {
        return surrogateIds;
    }

    final Authorizations authorizations;

    @Nonnull
    public Authorizations getAuthorizations() {
        return authorizations;
    }

    final WebPreferences webPreferences;

    @CheckForNull
    public WebPreferences getWebPreferences() {
        return webPreferences;
    }

    /**
     * Concatenates every field, with nested objects printed through their own toString; a missing
     * webPreferences prints as null.
     */
    @Override
    public String toString() {
        return "Account{" +
                "primary=" + primary +
                "," + "accountId=" + accountId +
                "," + "displayName=" + displayName +
                "," + "accountDescription=" + accountDescription +
                "," + "cdDomainId=" + cdDomainId +
                "," + "company=" + company +
                "," + "segment=" + segment +
                "," + "acl=" + acl +
                "," + "surrogateIds=" + surrogateIds +
                "," + "authorizations=" + authorizations +
                "," + "webPreferences=" + webPreferences +
                "}";
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(primary ? 1 : 0);
        out.writeString(accountId);
        out.writeString(displayName);
        out.writeString(accountDescription);
        out.writeString(cdDomainId);
        out.writeString(company);
        out.writeString(segment);
        out.writeString(acl);
        out.writeMap(surrogateIds);
        out.writeParcelable(authorizations, flags);
        // Writes 1 when preferences exist and 0 otherwise; the reader treats only exactly 1 as
        // present and then reads the parcelable that follows.
        out.writeByte((byte) (webPreferences == null ? 0 : 1));
        if (webPreferences != null) out.writeParcelable(webPreferences, flags);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Account instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<Account> CREATOR
            = new Parcelable.Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            boolean primary = in.readByte() != 0;
            String accountId = in.readString();
            String displayName = in.readString();
            String accountDescription = in.readString();
            String cdDomainId = in.readString();
            String company = in.readString();
            String segment = in.readString();
            String acl = in.readString();
            // readMap fills this freshly created HashMap in place with the entries that writeMap
            // wrote.
            HashMap<String, String> surrogateIds = new HashMap<String, String>();
            in.readMap(surrogateIds, in.getClass().getClassLoader());
            // Authorizations is read unconditionally because writeToParcel always writes it.
            Authorizations authorizations = (Authorizations) in.readParcelable(Authorizations.class.getClassLoader());
            WebPreferences webPreferences = in.readByte() == 1
                    ? (WebPreferences) in.readParcelable(WebPreferences.class.getClassLoader()) : null;
            return new Account(
                primary,
                accountId,
                displayName,
                accountDescription,
                cdDomainId,
                company,
                segment,
                acl,
                surrogateIds,
                authorizations,
                webPreferences
            );
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };
}
