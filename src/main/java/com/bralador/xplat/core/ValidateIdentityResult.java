/*
 * Outcomes an identity validation can report to its callback.
 */
package com.bralador.xplat.core;

public enum ValidateIdentityResult {
    OK,
    CANCELED,
    INVALID,
    FALLBACK,
    LOGIN_NEW_USER,
    LOGIN_ALT_USER_PASSWORD;
}
