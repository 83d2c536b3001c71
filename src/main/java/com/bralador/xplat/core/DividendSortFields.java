package com.bralador.xplat.core;

/**
 * Dividend sort fields
 */
public enum DividendSortFields {

    /**
     * CompanyName
     */
    COMPANY_NAME,

    /**
     * DeclarationDate
     */
    DECLARATION_DATE,

    /**
     * DividendType
     */
    DIVIDEND_TYPE,

    /**
     * ExDividendDate
     */
    EX_DIVIDEND_DATE,

    /**
     * MarketCap
     */
    MARKET_CAP,

    /**
     * PaymentAmount
     */
    PAYMENT_AMOUNT,

    /**
     * PaymentDate
     */
    PAYMENT_DATE,

    /**
     * RecordDate
     */
    RECORD_DATE,

    /**
     * Symbol
     */
    SYMBOL,

    /**
     * Declaration order fixes each constant's ordinal. Adding or reordering constants above
     * changes ordinal() and compareTo results.
     */
    ;
}
