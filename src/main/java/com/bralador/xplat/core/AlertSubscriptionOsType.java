/*
 * Operating-system kinds for alert registrations, parceled by ordinal position.
 */
package com.bralador.xplat.core;

public enum AlertSubscriptionOsType {
    IOS,
    DROID,
    NONE
}
