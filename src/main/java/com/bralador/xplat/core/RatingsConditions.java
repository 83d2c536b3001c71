package com.bralador.xplat.core;

/**
 * Selects which rating changes are returned. ALL spans the other three.
 */
public enum RatingsConditions {
    /**
     * Indicates the return of all rating change instances.
     */
    ALL,
    /**
     * Indicates the return of rating downgrades.
     */
    DOWNGRADED,
    /**
     * Indicates that a new rating has been given.
     */
    INITIATED,
    /**
     * Indicates the return of rating upgrades.
     */
    UPGRADED,
    ;
}
