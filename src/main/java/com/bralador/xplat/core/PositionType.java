/*
 * Two-value enum that Position parcels by ordinal, so reordering the constants changes the
 * encoding.
 */
package com.bralador.xplat.core;

public enum PositionType
{
    LONG,
    SHORT
}
