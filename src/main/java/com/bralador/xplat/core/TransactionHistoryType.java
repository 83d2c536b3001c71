/*
 * Categories a history request filters by; parcels store the ordinal, so constant order matters.
 */
package com.bralador.xplat.core;

public enum TransactionHistoryType {
    TRADES,
    BUYS,
    SELLS,
    CASH,
    CHECKING,
    DIVIDEND,
    INTEREST,
    ADVISOR_FEES,
    OTHER,
    ALL;
}
