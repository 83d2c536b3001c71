/*
 * Kinds of clickstream event a ClickstreamMessage can name; they are parcelled by ordinal, so
 * inserting or reordering constants changes how stored values decode.
 */
package com.bralador.xplat.core;

public enum ClickstreamTrackingEvents {
    ARTICLE,
    BANNER,
    CHAT,
    CONFIGURATION,
    DEPOSIT,
    DOWNLOAD,
    ERROR,
    EXPANSION,
    GENERAL,
    GUIDANCE,
    HELP,
    HOVER,
    LOGINSTATUS,
    LOGOUT,
    MENU,
    NONE,
    MARKETINGGENERAL,
    PAGENAME,
    PERSONALIZATION,
    RESPONSE,
    SEARCH,
    SYSTEM,
    TAB,
    TITLE,
    TRADEDETAILS,
    TRADE,
    USER,
    VIDEO;
}
