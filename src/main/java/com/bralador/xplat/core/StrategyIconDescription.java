package com.bralador.xplat.core;

/**
 * The Directionality that the strategy is currently positioned in.
 */
public enum StrategyIconDescription {
    /**
     * Parcelled by ordinal in StrategyChainNode, so the order below must stay fixed for written
     * values to keep their meaning.
     */
    BEARISH,  // The strategy has a negative directionality.
    BULLISH,  // The strategy has a positive directionality.
    BIG_MOVE,  // The strategy has a high volatility directionality.
    NEUTRAL,  // The strategy has a neutral volatility directionality.
    NONE
}
