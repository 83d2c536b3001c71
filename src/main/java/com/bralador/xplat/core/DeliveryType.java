package com.bralador.xplat.core;

/**
 * Document delivery types
 */
public enum DeliveryType {
    /**
     * Declaration order fixes each constant's ordinal. Reordering changes ordinal() and compareTo
     * results.
     */
    NONE,
    WEEKLY,
    QUARTERLY,
    REGULAR,
    ;
}
