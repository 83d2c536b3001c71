/*
 * Operators a price alert can use, plus NONE as an explicit no-operator value.
 */
package com.bralador.xplat.core;

public enum PriceAlertOperatorType {
    LESS_OR_EQUAL,
    GREATER_OR_EQUAL,
    LESS,
    GREATER,
    LESS_OR_GREATER,
    TEN_DAYS_AVERAGE,
    FIFTY_DAYS_AVERAGE,
    HIGH_52,
    LOW_52,
    HIGH_OR_LOW_52,
    NONE;
}
