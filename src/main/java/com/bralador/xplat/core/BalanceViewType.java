package com.bralador.xplat.core;

/**
 * Represents the container or presentation of a balance model view.
 *
 */
public enum BalanceViewType {

    /** Account page. */
    ACCOUNT,

    /** Positions page. */
    POSITIONS,

    /** Balances summaries. */
    SUMMARY,

    /** Balances detail. */
    DETAIL,

    /** Trade page. */
    TRADE,

    /** Transfers page, performed between accounts. */
    TRANSFERS,

    /** X-Ray page. */
    XRAY,

}
