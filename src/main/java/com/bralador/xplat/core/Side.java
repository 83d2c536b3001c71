package com.bralador.xplat.core;

/**
 * An enum type for representing order <code>side</code>
 */
public enum Side {

    /** "no" side. */
    NONE,

    /** Long side */
    LONG,

    /** Short side */
    SHORT;

}
