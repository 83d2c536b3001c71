/*
 * Twelve version constants, V1 through V12, in ascending order.
 */
package com.bralador.xplat.core;

public enum AlertVersion {
    V1,
    V2,
    V3,
    V4,
    V5,
    V6,
    V7,
    V8,
    V9,
    V10,
    V11,
    V12
}
