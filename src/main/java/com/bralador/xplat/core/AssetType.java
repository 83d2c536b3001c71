package com.bralador.xplat.core;

/**
 * NONE is last and marks an unknown type. Ordinals follow declaration order, so inserting
 * constants shifts them.
 */
public enum AssetType {
    // General Stock
    EQUITY,
    // Exchange Traded Funds
    ETF,
    // Equity & Index options
    OPTION,
    // Market indices
    INDEX,
    // Traditional futures
    FUTURE,
    // Spot based forex
    FOREX,
    // Traditional funds
    MUTUAL_FUNDS,
    // Bonds
    BOND,
    // Debt type instruments
    CASH_EQUIVALENT,
    // Unknown asset type
    NONE;
}
