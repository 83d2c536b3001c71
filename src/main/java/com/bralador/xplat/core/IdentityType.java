package com.bralador.xplat.core;

/**
 * Authentication method used to access the default user identity. NONE means no identity is
 * declared.
 */
public enum IdentityType {
    /**
     * Access Default user identity via Biometric Authentication Method.
     */
    BIOMETRIC,

    /**
     * Access Default user identity via Password Authentication Method
     */
    PASSWORD,

    /**
     * Access Default user identity via PIN Authentication Method.
     */
    PIN,

    /**
     * Access Default user identity via Login Authentication Method.
     */
    LOGIN,

    /**
     * No Identity Declared.
     */
    NONE,
}
