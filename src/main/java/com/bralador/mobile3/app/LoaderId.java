package com.bralador.mobile3.app;

/**
 * This enumeration defines all of the application loaders. This assists in making it easier
 * to know which loaders are being used in the respective fragments.
 */
public enum LoaderId {
	/**
	 * Ordinals serve as loader ids, so inserting or reordering entries changes every id after the
	 * change.
	 */
	QUOTE,
    WATCHLISTS,
    QUOTES,
    SYMBOL_LOOKUP,
    WATCHLIST,
    BALANCES,
    HISTORY,
    ORDER,
    POSITIONS,
    CHECK_INFO,
    CHECK_HISTORY,
    SPINNER,
    PRICE_HISTORY,
    OPTIONS,
    RATINGS,
    OPTIONCHAINS,
    LEVELIIQUOTE,
    RESEARCH_OVERVIEW,
    NEWS_LIST,
    NEWS_ARTICLE,
    CALENDAR,
    VIDEOS,
    PRICE_ALERTS
}
