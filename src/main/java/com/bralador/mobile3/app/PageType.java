package com.bralador.mobile3.app;

/**
 * The kind of page a content fragment shows.
 */
public enum PageType {
    CALENDAR
}
