/*
 * Fulfils the price history provider contract without supplying data: both fetch methods return
 * null rather than a list, and clearing the cache does nothing.
 */
package com.bralador.mobile.tdachart.priceHistory;

import android.content.Context;

import java.util.List;

public class FileHistoryProvider implements PriceHistoryProviderInterface {

    public Context context = null;

    @Override
    public List<PriceHistoryItem> getPriceHistoryBars(String symbol, int intervalType, String frequencyType, boolean needExtendedData, boolean needPreviousClose) {
        return null;
    }

    @Override
    public List<PriceHistoryItem> getPriceHistoryBarsForIndicator(String symbol, int intervalType, String frequencyType, int frequency, int period) {
        return null;
    }

    @Override
    public void clearCache() {

    }
}
