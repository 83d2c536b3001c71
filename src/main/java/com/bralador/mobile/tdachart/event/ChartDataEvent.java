package com.bralador.mobile.tdachart.event;

import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;

import java.util.List;

/**
 * An event used for transferring chart data.
 */
public class ChartDataEvent {
    /** The ticker symbol of the chart data */
    public final String symbol;
    /** The chart data */
    public final List<PriceHistoryItem> priceHistoryItems;

    /**
     * Keeps the given list reference without copying, so later changes to it show here.
     */
    public ChartDataEvent(String symbol, List<PriceHistoryItem> priceHistoryItems) {
        this.symbol = symbol;
        this.priceHistoryItems = priceHistoryItems;
    }
}
