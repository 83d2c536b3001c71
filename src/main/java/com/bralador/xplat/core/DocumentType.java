package com.bralador.xplat.core;

/**
 * Types of tax or statement document
 */
public enum DocumentType {
    /**
     * Declaration order fixes each constant's ordinal. Reordering changes ordinal() and compareTo
     * results.
     */
    STATEMENT,
    TAX,
    ;
}
