package com.bralador.xplat.core;

/**
 * Keys for sorting earnings results. Each value names the reported field it orders by.
 */
public enum EarningsSortFields {
    /* The company name */
    COMPANY_NAME,
    /* The current quarter estimate */
    EARNINGS_CURRQ_EST,
    /* The GAAP earnings per share actual figure reported */
    GAAP_ACTUAL,
    /* The market cap estimate of a given company */
    MARKET_CAP,
    /* The non-GAAP currently reported value for earnings per share */
    NON_GAAP_ACTUAL,
    /* Quarter end date of the most recently reported quarter */
    QPERIOD_ENDING,
    /* Flag to determine if the company is estimating the start date, boolean value */
    START_DATE_IS_ESTIMATED,
    /* Type of start the company will expect for earnings */
    START_DATE_TYPE,
    /* The symbol associated with a given earning report */
    SYMBOL
}
