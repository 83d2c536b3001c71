/*
 * Three outcomes of an operation: success, cancellation or failure.
 */
package com.bralador.xplat.core;

@SuppressWarnings({"unused", "ALL"})
public enum Result {
    OK,
    CANCELED,
    FAILED
}
