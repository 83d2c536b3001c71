/*
 * Order-form field kinds; TradeOrderFieldOptions parcels them by ordinal, so constant order
 * matters.
 */
package com.bralador.xplat.core;

public enum TradeOrderFieldType {
    LEG1_ACTION_TYPE,

    LEG2_ACTION_TYPE,

    ORDER_TYPE,

    EDIT_TIF_TYPE,

    TIF_TYPE,

    INSTRUCTION_TYPE,

    ROUTING_TYPE
}
