package com.bralador.mobile.tdachart.event;

import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;

import java.util.List;

/**
 * An event used for transferring one-day chart data.
 */
public class OneDayChartDataEvent {
    /**
     * The ticker symbol of the chart data
     */
    public final String symbol;
    /**
     * The chart data
     */
    public final List<PriceHistoryItem> priceHistoryItems;

    /**
     * Same shape as ChartDataEvent. It holds the given list reference, so later changes to that
     * list show through.
     */
    public OneDayChartDataEvent(String symbol, List<PriceHistoryItem> priceHistoryItems) {
        this.symbol = symbol;
        this.priceHistoryItems = priceHistoryItems;
    }
}
