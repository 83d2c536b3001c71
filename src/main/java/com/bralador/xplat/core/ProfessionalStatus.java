package com.bralador.xplat.core;

/**
 * Professional status of the user.
 */
public enum ProfessionalStatus {
    /**
     * UNKNOWN_STATUS is the value when neither other status applies.
     */
    PROFESSIONAL,
    NON_PROFESSIONAL,
    UNKNOWN_STATUS;
}
