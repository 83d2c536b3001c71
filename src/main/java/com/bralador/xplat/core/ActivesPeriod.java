/*
 * Time windows for ActiveData; they are parceled by ordinal, so constant order matters.
 */
package com.bralador.xplat.core;

public enum ActivesPeriod {
    ONE_MINUTE,
    FIVE_MINUTE,
    TEN_MINUTE,
    THIRTY_MINUTE,
    ONE_HOUR,
    ALL_DAY
}
