/*
 * Three constants; NONE is declared first and so has ordinal zero.
 */
package com.bralador.xplat.core;

public enum LegType {
    NONE,
    STOCK,
    OPTION
}
