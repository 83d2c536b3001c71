/*
 * Declares a previous-close indicator for the upper chart that draws no series of its own.
 * addIndicator passes the price data to the base class and returns null, and the nested settings
 * class has no parameters and always reports itself as an upper indicator.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.UpperChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.UpperIndicator;

import java.util.List;

public class PreviousCloseIndicator extends ChartIndicator {

	public PreviousCloseIndicator() {
		super();
		this.upperIndicator = true;
		this.name = UpperIndicator.PREV_CLOSE.name();
		this.label = "PREV CLOSE";
	}

	/**
	 * @see com.bralador.mobile.tdachart.studies.ChartIndicator#addIndicator
	 */
	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> pricesArray,
			List<PriceHistoryItem> internalUnderlyingData, double scale) {
		
		super.addIndicator(pricesArray, internalUnderlyingData, scale);
		
		// Returns null instead of a series list, so any caller must check for null before
		// iterating the result.
		return null;
	}
	
	public static class PreviousCloseIndicatorSettings extends UpperChartIndicatorSettings {
		
		/**
		 * Public constructor.
		 * 
		 * @param context {@link Context}
		 */
		public PreviousCloseIndicatorSettings(final Context context){
			super(context, R.string.prevClosePref, true);
		}
		
		/**
		 * Get the default chart parameters.
		 * 
		 * @param context The {@link Context} associated with these parameters.
		 */
		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(final Context context) {
			return new ChartParameter<?>[]{};
		}
		
		@Override
		public boolean isUpperIndicator() {
			// Fixed at true, whatever the stored settings hold, so this indicator never moves to
			// the lower chart.
			return true;
		}
	}

}
