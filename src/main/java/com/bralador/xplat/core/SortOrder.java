package com.bralador.xplat.core;

/**
 * An enum type for encoding 'sort order' values
 */
public enum SortOrder {

    /** Sort values in ascending order */
    ASC,

    /** Sort values in descending order */
    DESC;

}
