/*
 * Device kinds a ClickstreamDeviceInfo can report; they are parcelled by ordinal, so their order
 * matters.
 */
package com.bralador.xplat.core;

public enum ClickstreamDeviceType {
    PHONE,
    TABLET,
    WEARABLE,
    NONE;
}
