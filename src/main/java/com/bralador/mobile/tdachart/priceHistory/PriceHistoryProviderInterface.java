/*
 * Declares the chart's price-history operations: request bars for a symbol, range and frequency,
 * read bars for indicators, and clear cached data.
 */
package com.bralador.mobile.tdachart.priceHistory;

import java.util.List;

public interface PriceHistoryProviderInterface {

	public abstract List<PriceHistoryItem> getPriceHistoryBars(
			String symbol, int range, String frequency,
			boolean compareQoute,boolean need_3days);

	public abstract List<PriceHistoryItem> getPriceHistoryBarsForIndicator(
			String selectedSymbol, int range, String selectedFrequency,
			int barsCount, int extraBarsCount);

	public abstract void clearCache();

}
