/*
 * Volume lower-chart study that plots each bar's volume as a bar series. calculateVolume copies
 * volume into close and zeroes high, low and open, so series code that reads close draws volume.
 * addIndicator reruns that calculation on the current priceArray and returns one BarSeries in the
 * configured color.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.BarSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.LowerChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

public class VolumeIndicator extends ChartIndicator {
	
	/**
	 * Has no parameters and always reports itself as a lower indicator.
	 */
	public static class VolumeCIndicatorSettings extends LowerChartIndicatorSettings {

		public VolumeCIndicatorSettings(Context context) {
			super(context, R.string.volumePref);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
			return new ChartParameter[0];
		}

		@Override
		public boolean isUpperIndicator() {
			return false;
		}

	}

	List<PriceHistoryItem> volArray = Lists.newArrayList();
	
	int indicatorColor;
	
	/**
	 * Takes no ChartSettings: name, label and lower placement are fixed here.
	 */
	public VolumeIndicator(Context context){
		this.upperIndicator = false;
		
		this.name = LowerIndicator.VOLUME.name(); 
		this.label = "VOLUME";
		this.indicatorColor = TDAChartConfig.getSMA3Color(context);
	}
	
	public void calculateIndicators(){
		volArray = calculateVolume(priceArray);
	}
	
	/**
	 * Returns a new list, one item per input bar; an empty input gives an empty list.
	 */
	public static List<PriceHistoryItem> calculateVolume(List<PriceHistoryItem> priceArray){
		List<PriceHistoryItem> resultSMA = Lists.newArrayList();
		
		for(PriceHistoryItem histItem : priceArray){
			PriceHistoryItem nodeHistItem = new PriceHistoryItem();
			nodeHistItem.high = 0;
			nodeHistItem.low = 0;
			nodeHistItem.open = 0;
			nodeHistItem.volume = histItem.volume;
			//Volume is really the only value we should really be concerned with. We simply plot the volume
			//on the close value.
			nodeHistItem.close = nodeHistItem.volume;
			nodeHistItem.setDate(histItem.getDate());
			nodeHistItem.setDateTime(histItem.getDateTime());
			
			resultSMA.add(nodeHistItem);
		}
		return resultSMA;
	}
	
	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> parentPriceArray, List<PriceHistoryItem> parentUnderlyingChartData, double normalizeValue) {
		super.addIndicator(parentPriceArray, parentUnderlyingChartData, normalizeValue);
		// Clearing first keeps repeated calls from stacking old series.
		seriesList.clear();
		calculateIndicators();
		
		BarSeries barSeries = new BarSeries(volArray);
		barSeries.defaultColor = indicatorColor;
		seriesList.add(barSeries);
		
		return seriesList;
	}
	
	
}
