/*
 * Channels a ClickstreamConfiguration can carry; they are parcelled by ordinal, so their order
 * matters.
 */
package com.bralador.xplat.core;

public enum ClickstreamChannel {
    RETAILIOS,
    RETAILIOSTABLET,
    RETAILANDROID,
    RETAILANDROIDTABLET,
    RETAILWINDOWS,
    INSTITUTIONALIOS,
    INSTITUTIONALANDROID,
    NONE;
}
