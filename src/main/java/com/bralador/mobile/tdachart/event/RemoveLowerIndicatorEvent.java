package com.bralador.mobile.tdachart.event;

import com.bralador.mobile.tdachart.studies.ChartIndicator;

/**
 * An event used to indicate a lower indicator should be removed.
 */
public class RemoveLowerIndicatorEvent {
    /**
     * Public and not final, so a receiver can replace the indicator.
     */
    public ChartIndicator lowerIndicator;

    public RemoveLowerIndicatorEvent(ChartIndicator lowerIndicator) {
        this.lowerIndicator = lowerIndicator;
    }
}
