package com.bralador.xplat.core;

/**
 * Which companies an earnings query returns, grouped by how reported results compare with
 * expectations.
 */
public enum EarningsConditions {
    /* All earning on a given day */
    ALL,
    /* Company earnings greater than expected */
    BEAT,
    /* Company earnings met expectations */
    MET,
    /* Company earnings less than expected */
    MISS,
    /* Companies that have not reported earnings for given date */
    UNREPORTED
}
