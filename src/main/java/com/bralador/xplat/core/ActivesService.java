/*
 * Market services for ActiveData; they are parceled by ordinal, so constant order matters.
 */
package com.bralador.xplat.core;

public enum ActivesService {
    NASDAQ,
    NYSE,
    OTCBB,
    OPTIONS
}
