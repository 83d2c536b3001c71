package com.bralador.xplat.core;

/**
 * Dividend Request Conditions
 */
public enum DividendsConditions {

    /**
     * All
     */
    ALL,

    /**
     * GreaterThan3Percent
     */
    GREATER_THAN_3_PERCENT,

    /**
     * LessOrEqualTo3Percent
     */
    LESS_OR_EQUAL_3_PERCENT,

    /**
     * Declaration order fixes each constant's ordinal. Reordering changes ordinal() and compareTo
     * results.
     */
    ;
}
