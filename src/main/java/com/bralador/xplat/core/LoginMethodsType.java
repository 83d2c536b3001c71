/*
 * Three constants with no fields or behaviour; declaration order fixes ordinals.
 */
package com.bralador.xplat.core;

public enum LoginMethodsType {
    LOGIN,
    TRADE,
    CASH
}
