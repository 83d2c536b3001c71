package com.bralador.xplat.core;

/**
 * An enum type for encoding field values to use for sorting splits lists
 */
public enum SplitsSortFields {

    /** Sort by company name. */
    COMPANY_NAME,

    /** Sort by split declaration date. */
    DECLARATION_DATE,

    /** Sort by ex-distribution date. */
    EX_DISTRIBUTION_DATE,

    /** Sort by market cap. */
    MARKET_CAP,

    /** Sort by payment date. */
    PAYMENT_DATE,

    /** Sort by record date. */
    RECORD_DATE,

    /** Sort by split ratio. */
    SPLIT_RATIO,

    /** Sort by symbol. */
    SYMBOL;

}
