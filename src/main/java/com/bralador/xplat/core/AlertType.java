/*
 * Kinds of alert a subscription can target; AlertSubscription parcels them by ordinal, so constant
 * order matters.
 */
package com.bralador.xplat.core;

public enum AlertType {
    PRICE,
    VOLUME,
    CORPORATE,
    DIVIDEND_P,
    DIVIDEND_EX,
    EARNING,
    HIGHLOW,
    SPLIT_ANNOUNCED,
    NEWS,
    RATING,
    ACCDOCS,
    MCALL,
    INTRA_RISK_LIQ,
    DEPSTRANSFERS,
    ORDER_STATUS,
    BRACKET,
    NONE
}
