package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.UpperChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.UpperIndicator;

import java.util.List;

/**
 * Volume bars drawn at the foot of the price chart. It builds no series of its own: MainChartView
 * draws the main series' volumes while this indicator is present.
 */
public class InlineVolumeIndicator extends ChartIndicator {

	public InlineVolumeIndicator() {
		super();
		this.upperIndicator = true;
		this.name = UpperIndicator.INVOL.name();
		this.label = "VOLUME";
	}

	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> pricesArray,
			List<PriceHistoryItem> internalUnderlyingData, double scale) {
		super.addIndicator(pricesArray, internalUnderlyingData, scale);
		return null;
	}

	public static class InlineVolumeIndicatorSettings extends UpperChartIndicatorSettings {

		public InlineVolumeIndicatorSettings(final Context context) {
			super(context, R.string.inlineVolumePref, true);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(final Context context) {
			return new ChartParameter<?>[]{};
		}

		@Override
		public boolean isUpperIndicator() {
			return true;
		}
	}
}
