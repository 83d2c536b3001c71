package com.bralador.mobile.tdachart.event;

import com.bralador.mobile.tdachart.studies.ChartIndicator;

/**
 * An event used to indicate an upper indicator should be removed.
 */
public class RemoveUpperIndicatorEvent {
    /**
     * Public and not final, so a receiver can replace the indicator.
     */
    public ChartIndicator upperIndicator;

    public RemoveUpperIndicatorEvent(ChartIndicator upperIndicator) {
        this.upperIndicator = upperIndicator;
    }
}
