/*
 * Settlement kinds AM, PM and NONE as plain enum constants.
 */
package com.bralador.xplat.core;

@SuppressWarnings({"unused", "ALL"})
public enum SettlementType {
    AM,
    PM,
    NONE
}
