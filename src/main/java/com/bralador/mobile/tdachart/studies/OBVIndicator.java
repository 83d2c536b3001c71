package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.LowerChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

/**
 * Running on-balance volume: each close adds or subtracts that candle's volume from a running
 * total.
 */
public class OBVIndicator extends ChartIndicator {
	
	List<PriceHistoryItem> obvArray = Lists.newArrayList();
	
	private int indicatorColor;

	public OBVIndicator(Context context) {
		super();
		this.name = LowerIndicator.OBV.name();
		// OBV is always drawn in a lower pane and reads no configurable parameters.
		this.upperIndicator = false;
		this.label = "OBV";
		
		this.indicatorColor = TDAChartConfig.getIndicatorLine(context);
	}

	/**
	 * @see com.bralador.mobile.tdachart.studies.ChartIndicator#addIndicator
	 */
	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> pricesArray,
			List<PriceHistoryItem> internalUnderlyingData, double scale) {
		
		super.addIndicator(pricesArray, internalUnderlyingData, scale);
		
		//clear out the seriesList
		seriesList.clear();
		
		//calculate the indicator values
		this.calculateIndicators();
		
		//create new line series with the OBV values
		LineSeries OBVSeries = new LineSeries(obvArray);
		OBVSeries.defaultColor = indicatorColor;
		seriesList.add(OBVSeries);
		
		return seriesList;
	}
	
	/**
	 * Process the priceGroup response to derive the OBV
	 */
	public void calculateIndicators() {
		
		//ensure that we have enough values in the priceArray before calling the algorithm
		if(priceArray.size() <= getExtraCandlesNeeded()){
			
			obvArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(obvArray, underlyingChartData);
			return;
		}
		
		obvArray = Lists.newArrayList();
		this.obvArray = calculateOBV(priceArray);
		obvArray = padIndicator(obvArray);
	}
	
	/**
	 * calculateOBV takes a priceArray and returns an List<PriceHistoryItem> containing the
	 * OBV value for each value in the initial array
	 * 
	 * @param priceArray the price candles
	 * @return the running on-balance volume for each candle
	 */
	public static List<PriceHistoryItem> calculateOBV(List<PriceHistoryItem> priceArray) {
		List<PriceHistoryItem> obvArray = Lists.newArrayList();
		// The total starts at 0, so the first candle's value is always 0.
		double runningOBVAmount = 0;
		
		for (int i = 0; i < priceArray.size(); i++) {
			PriceHistoryItem line = priceArray.get(i);
			PriceHistoryItem obvLine = new PriceHistoryItem();
			
			if (i == 0){
				
				obvLine.setDate(priceArray.get(i).getDate());
				obvLine.setDateTime(priceArray.get(i).getDateTime());
				obvLine.close = StudiesUtil.roundToFixedDecimals(runningOBVAmount);

				obvArray.add(obvLine);				
			}
			
			if(i > 0){
				PriceHistoryItem yesterday = priceArray.get(i-1);
				
				// An up close adds volume, a down close subtracts it, and an equal close leaves
				// the total unchanged. Example: closes 10, 11, 11, 9 with volumes 100, 200, 300,
				// 400 give 0, 200, 200, -200.
				if(line.close > yesterday.close){
					runningOBVAmount += line.volume;
				} 

				if(line.close < yesterday.close){
						runningOBVAmount -= line.volume;

				}

				double tempBalance = (line.close - yesterday.close);
				
				obvLine.setDate(priceArray.get(i).getDate());
				obvLine.setDateTime(priceArray.get(i).getDateTime());
				obvLine.close = StudiesUtil.roundToFixedDecimals(runningOBVAmount);
				
				obvArray.add(obvLine);				
				
			}
		}
		
		return obvArray;
	}
	
	public static class OBVChartIndicatorSettings extends LowerChartIndicatorSettings {

		public OBVChartIndicatorSettings(Context context) {
			super(context, R.string.obvPref);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
			return new ChartParameter<?>[]{};
		}
		
	}

}
