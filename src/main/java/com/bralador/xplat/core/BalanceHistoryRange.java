package com.bralador.xplat.core;

/**
 * The time range of a balance history request. The app stores the constant's name as a setting.
 */
public enum BalanceHistoryRange {
    ONE_WEEK,
    ONE_MONTH,
    THREE_MONTH,
    SIX_MONTH,
    YTD,
    ONE_YEAR,
    ALL,
}
