/*
 * Conference categories, with an ALL constant alongside the specific kinds.
 */
package com.bralador.xplat.core;

public enum ConferenceCondition {
    ALL,
    ANALYST,
    BUSINESS_UPDATE,
    COMPANY_TRAVEL,
    CONFERENCE,
    FORUM,
    R_AND_D,
    SEMINAR,
    SUMMIT,
    TRADE,
    WORKSHOP;
}
