package com.bralador.xplat.core;

/**
 * The field used to order rating-change results. Each constant names one rating attribute.
 */
public enum RatingsSortFields {
    /**Name of the brokerage firm.*/
    BROKERAGE_FIRM,
    /**Name of the company being rated.*/
    COMPANY_NAME,
    /**Company's market capitalization.*/
    MARKET_CAP,
    /**Rating change.*/
    RATINGS_CHANGE,
    /**New rating.*/
    RATING_NEW,
    /**Previous rating.*/
    RATING_OLD,
    /**Stock symbol.*/
    TICKER,
    ;
}
