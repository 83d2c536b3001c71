/*
 * Price alert statuses, including ALL, SINGLE and NONE beside ACTIVE, WAIT_TRG, TRIGGERED,
 * CANCELED.
 */
package com.bralador.xplat.core;

public enum PriceAlertStatusType {
    ACTIVE,
    WAIT_TRG,
    TRIGGERED,
    CANCELED,
    ALL,
    SINGLE,
    NONE;
}
