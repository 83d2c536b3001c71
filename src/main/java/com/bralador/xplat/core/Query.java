/*
 * Three-valued answer: YES, NO, and UNKNOWN as a third state.
 */
package com.bralador.xplat.core;

/**
 * Query Enumeration.
 */
public enum Query {
    YES,
    NO,
    UNKNOWN;
}
