package com.bralador.xplat.core;

/**
 * Icons shown for the bid and ask side of a strategy chain node.
 */
public enum StrategyIcon {
    /**
     * StrategyChainNode parcels these by ordinal, so the declared order is part of the wire
     * format. Reordering constants changes which icon a written value means.
     */
    COVERED_CALL_BULLISH_ICN,
    COVERED_CALL_BEARISH_ICN,
    PROTECTIVE_PUT_BULLISH_ICN,
    PROTECTIVE_PUT_BEARISH_ICN,
    VERTICAL_BULLISH_ICN,
    VERTICAL_BEARISH_ICN,
    CALENDAR_STRONG_MOVE_ICN,
    CALENDAR_RANGE_BOUND_ICN,
    DIAGONAL_CALL_BEARISH_ICN,
    DIAGONAL_CALL_BULLISH_ICN,
    DIAGONAL_PUT_BULLISH_ICN,
    DIAGONAL_PUT_BEARISH_ICN,
    STRADDLE_RANGE_BOUND_ICN,
    STRADDLE_STRONG_MOVE_ICN,
    STRANGLE_RANGE_BOUND_ICN,
    STRANGLE_STRONG_MOVE_ICN,
    NONE
}
