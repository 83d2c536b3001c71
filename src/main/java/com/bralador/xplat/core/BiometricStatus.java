package com.bralador.xplat.core;

/**
 * Biometric availability states; only READY means a factor is enrolled and usable.
 */
@SuppressWarnings("deprecation")
public enum BiometricStatus {
    /**
     * A biometric factor is enrolled and usable
     */
    READY,
    /**
     * A biometric factor is enrolled, but we are not permitted to use it
     */
    NOT_PERMITTED,
    /**
     * There's no biometric factor currently enrolled
     */
    NOT_ENROLLED,
    /** 
     * The device has been jailbroken or developer mode is enabled
     */
    NOT_SECURE,
    /** 
     * The device's Touch ID is in lockout mode
     */
    NOT_AVAILABLE;
}
