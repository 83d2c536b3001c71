package com.bralador.xplat.core;

public enum ThresholdType {
    /** Right now. */
    NOW,
    /** In 15 minutes. */
    IN_15_MINUTES,
    /** One half hour from now. */
    IN_30_MINUTES,
    /** One hour from now. */
    ONE_HOUR,
    /** 4 hours from now. */
    FOUR_HOURS,
    /** One day from now. */
    ONE_DAY,
    /** 3 days from now. */
    THREE_DAYS,
    /** 5 days from now. */
    FIVE_DAYS,
    /** One week from now. */
    WEEK,
    /**
     * The only constant without a time description; it sits last, after WEEK.
     */
    NONE,
}
