package com.bralador.xplat.core;

/**
 * Keys by which lists of economic events can be ordered.
 */
public enum EconomicsSortFields {
    /* The actual number to be reported */
    ACTUAL,
    /* Briefing Forecast projected number */
    BRIEFING_FORECAST,
    /* The consensus number relating to the numbers being projected */
    CONSENSUS,
    /* Event date */
    DATE,
    /* The last number reported */
    FOR_VALUE,
    /* The prior actual value */
    PRIOR_ACTUAL,
    /* The economic release occurring */
    ECONOMICS_RELEASE,
    /* The revision number for an economical number */
    REVISED_FROM,
    /* Event time */
    TIME
}
