package com.bralador.mobile.model;

/**
 * The customer levels a debug build can choose in place of the user's customer ACL (the
 * customer entitlements override setting, matched by name ignoring case); LoginSession turns each
 * into its two-character ACL codes.
 */
public enum CustomerLevelEntitlement
{
    SchwabEligible,
    CredentialsSetup,
    CredentialsPartiallySetup,
    AccountsMigrated,
    AccountsPartiallyMigrated,
    AccountsMigrationInProgress,
    AccountsMigrated_CredentialsSetup,
    AccountsMigrated_CredentialsPartiallySetup,
    AccountsPartiallyMigrated_CredentialsSetup,
    AccountsPartiallyMigrated_CredentialsPartiallySetup
}
