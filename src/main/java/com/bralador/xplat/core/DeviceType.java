package com.bralador.xplat.core;

/**
 * Device Type Object
 */
public enum DeviceType {
    /**
     * Phone
     */
    PHONE,

    /**
     * Tablet
     */
    TABLET,

    /**
     * Wearable Device
     */
    WEARABLE,

    /**
     * None
     */
    NONE,

    /**
     * Declaration order fixes each constant's ordinal. Reordering changes ordinal() and compareTo
     * results.
     */
    ;
}
