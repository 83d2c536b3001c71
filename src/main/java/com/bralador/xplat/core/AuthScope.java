/*
 * Lists the scopes an access-token upgrade can ask for.
 */
package com.bralador.xplat.core;

public enum AuthScope {
    ACCOUNT_ACCESS,
    BANK_SETUP
}
