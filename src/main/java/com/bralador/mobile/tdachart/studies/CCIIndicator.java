/*
 * Computes the Commodity Channel Index over a configurable period and plots it between guide lines
 * at -100 and 100. addIndicator stores the price data through the base class and clears
 * seriesList. calculateIndicators then either fills placeholders when priceArray has no more
 * candles than the period, or runs calculateCCI and pads the result to underlyingChartData's
 * length. The CCI line is added after both guide lines and carries the price label.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.IntegerChartParameter;
import com.bralador.mobile.tdachart.settings.LowerChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

public class CCIIndicator extends ChartIndicator {
	
    /**
     * Scale factor in the divisor: cci = (typical price - its period mean) / (0.015 × mean
     * absolute deviation).
     */
    private static final double LAMBERT_CONSTANT = 0.015;
	private List<PriceHistoryItem> cciArray = Lists.newArrayList();

	private int period;
	private int cciColor;
	private int guideLineColor;
	
	
	public CCIIndicator(Context context, ChartSettings cs) {
		this.context = context;
		this.name = LowerIndicator.CCI.name();
		
		this.cs = cs;
		cis = this.cs.getLowerIndicatorSettings(LowerIndicator.CCI);
		
		this.upperIndicator = cis.isUpperIndicator();
		for(ChartParameter param : cis.getParameters()){
			chartSettingsMap.put(param.getName(), param.getValue());
		}
		// The cast requires the periodParam value to be an Integer, as CCIIndicatorSettings
		// creates it.
		this.period = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
		label = "CCI(" + period + ")";
		
		this.cciColor = TDAChartConfig.getIndicatorLine(context);
		this.guideLineColor = TDAChartConfig.getGuideLineColor(context);
	}
	
	@Override
	public int getExtraCandlesNeeded(){
		return period;
	}


	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> priceArray, List<PriceHistoryItem> underlyingChartData, double basePrice) {
		super.addIndicator(priceArray, underlyingChartData, basePrice);
		seriesList.clear();
		calculateIndicators();
		// Guide lines span every candle of underlyingChartData, not only those with a CCI value.
		List<PriceHistoryItem> lowerGuideLineArray = StudiesUtil.createPriceArrayWithDoubleValue(-100.0, underlyingChartData);
		List<PriceHistoryItem> upperGuideLineArray = StudiesUtil.createPriceArrayWithDoubleValue(100.0, underlyingChartData);
		
		LineSeries lowerGuideLineSeries = new LineSeries(lowerGuideLineArray);
		lowerGuideLineSeries.defaultColor = guideLineColor;
		seriesList.add(lowerGuideLineSeries);
		
		LineSeries upperGuideLineSeries = new LineSeries(upperGuideLineArray);
		upperGuideLineSeries.defaultColor = guideLineColor;
		seriesList.add(upperGuideLineSeries);
		
		LineSeries cciCalculationSeries = new LineSeries(cciArray);
		cciCalculationSeries.defaultColor = cciColor;
		cciCalculationSeries.setPriceLabelDrawn(true);
		seriesList.add(cciCalculationSeries);
		return seriesList;
	}

	public void calculateIndicators(){
		if(priceArray.size() <= getExtraCandlesNeeded()){
			cciArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(cciArray, underlyingChartData);
		}else{
			cciArray = calculateCCI(priceArray, period);
			cciArray = padIndicator(cciArray);
		}
	}
	
	public static List<PriceHistoryItem> calculateCCI(List<PriceHistoryItem> priceArray,	int period) {
		List<PriceHistoryItem> returnList = Lists.newArrayListWithCapacity(priceArray.size());
		List<Double> typicalPriceArray = calculateTypicalPriceArray(priceArray);
		
		// Goes from the newest candle backward over a window of period typical prices ending at i.
		// A window is used only when startIndex is above 0, so with 10 prices and period 3,
		// indexes 9 down to 3 give 7 values.
		for(int i = (priceArray.size() - 1);i>=0;i--){
			PriceHistoryItem priceHistoryItem = priceArray.get(i);
			
			int startIndex = (i - period) + 1;
			
			if(startIndex > 0){
				double sum = 0;
				for(int j = startIndex;j<=i;j++){
					sum+= typicalPriceArray.get(j);
				}
				double smTypicalPrice = sum/period;
				
				sum = 0.0;
				for(int j = startIndex;j<=i;j++){
					sum += Math.abs(smTypicalPrice - typicalPriceArray.get(j));
				}
				double meanDeviation = sum/period;
				// With period 3 and typical prices 10, 11, 12, the mean is 11, the mean deviation
				// is 2/3, and cci = 1 / (0.015 × 2/3) = 100. If every typical price in the window
				// is equal, this is 0/0 and gives NaN.
				double cci = (typicalPriceArray.get(i) - smTypicalPrice)/(LAMBERT_CONSTANT*meanDeviation);
				
				PriceHistoryItem cciHistoryItem = new PriceHistoryItem();
				cciHistoryItem.close = StudiesUtil.roundToFixedDecimals(cci);
				cciHistoryItem.date = priceHistoryItem.date;
				cciHistoryItem.dateTime = priceHistoryItem.dateTime;
				
				// Prepending keeps the result oldest-first.
				returnList.add(0, cciHistoryItem);
			}
		}
		return returnList;
	}
	
	public static List<Double> calculateTypicalPriceArray(List<PriceHistoryItem> priceArray) {
		List<Double> returnArray = Lists.newArrayList();
		for(int i = 0;i<priceArray.size(); i++){
			// Typical price is the average of close, high and low, one entry per candle at the
			// same index.
			returnArray.add((priceArray.get(i).close + priceArray.get(i).high + priceArray.get(i).low)/3);
		}
		
		return returnArray;
	}

	public static class CCIIndicatorSettings extends LowerChartIndicatorSettings {

		public CCIIndicatorSettings(Context context) {
			super(context, R.string.cciPref);
		}
		
		public Integer getPeriod(){
			// Relies on the period being the first parameter, as getDefaultChartParameters lists
			// it.
			return ((IntegerChartParameter)parameters[0]).getValue();
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
			ChartParameter<?>[] returnValue = {new IntegerChartParameter(context, getKeyPrefix(),R.string.periodParam, context.getResources().getInteger(R.integer.CCIPeriod), MAX_PERIOD, MIN_PERIOD)
			};
			return returnValue;
		}
	}


}
