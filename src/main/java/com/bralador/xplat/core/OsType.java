package com.bralador.xplat.core;

/**
 * Types of operating systems
 */
public enum OsType {
    /**
     * PlatformDetails parcels this enum by ordinal, so new constants go at the end.
     */
    DROID,
    IOS,
    WINDOWS,
    NONE
}
