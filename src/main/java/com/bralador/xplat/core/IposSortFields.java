/*
 * Four constants with no fields or behaviour; declaration order sets ordinals.
 */
package com.bralador.xplat.core;

public enum IposSortFields {
    AMT_OFFERING_SIZE,
    COMPANY_NAME,
    NUMBER_OF_SHARES,
    SYMBOL
}
