/*
 * Seven asset sub-type constants, ending with NONE.
 */
package com.bralador.xplat.core;

public enum AssetSubType {
    ADR,
    ETF,
    GDR,
    GMM,
    RMM,
    IMM,
    NONE;
}
