/*
 * Ultimate Oscillator lower-chart study. The nested settings class defines three integer periods
 * bounded 1 to 200, and the constructor copies the stored parameters into chartSettingsMap and
 * reads the periods back by their resource-string names. addIndicator runs the base setup,
 * recomputes ouArray, and returns three line series: guide lines at 70 and 30, then the oscillator
 * with its price label drawn. calculateUltimate sums buying pressure and true range over three
 * sliding windows and blends the three ratios 4:2:1 into a percentage.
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

public class UltimateOscillatorIndicator extends ChartIndicator {

	private static final int MIN_PERIOD = 1;
	private static final int MAX_PERIOD = 200;
	public static class UOIndicatorSettings extends LowerChartIndicatorSettings {
		public UOIndicatorSettings(Context context) {
			super(context, R.string.uoPref);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
			return new ChartParameter[]{
					new IntegerChartParameter(context,
							R.string.UOPeriod1Param,
							context.getResources().getInteger(R.integer.UOPeriod1),
							MAX_PERIOD,
							MIN_PERIOD),
					new IntegerChartParameter(context,
							R.string.UOPeriod2Param,
							context.getResources().getInteger(R.integer.UOPeriod2),
							MAX_PERIOD,
							MIN_PERIOD),
					new IntegerChartParameter(context,
							R.string.UOPeriod3Param,
							context.getResources().getInteger(R.integer.UOPeriod3),
							MAX_PERIOD,
							MIN_PERIOD)};
		}

		/**
		 * Getters read parameters by position, so they depend on the order of the array built
		 * above.
		 */
		public Integer getPeriod1() {
			return ((IntegerChartParameter)parameters[0]).getValue();
		}

		public Integer getPeriod2() {
			return ((IntegerChartParameter)parameters[1]).getValue();
		}

		public Integer getPeriod3() {
			return ((IntegerChartParameter)parameters[2]).getValue();
		}
	}


	Context context;
	/**
	 * Holds the oscillator values and is replaced on each calculateIndicators call before it is
	 * plotted.
	 */
	List<PriceHistoryItem> ouArray = Lists.newArrayList();
	/**
	 * Window lengths are read once in the constructor; period3 also sets how many extra candles
	 * are requested.
	 */
	private int period1;
	private int period2;
	private int period3;

	private int positiveColor;

	private int guideLineColor;

	public UltimateOscillatorIndicator(Context context, ChartSettings cs){ 
		this.context = context;

		name = LowerIndicator.UO.name();
		this.cs = cs;
		cis = this.cs.getLowerIndicatorSettings(LowerIndicator.UO);
		upperIndicator = cis.isUpperIndicator();
		for (ChartParameter cp : cis.getParameters()){
			chartSettingsMap.put(cp.getName(), cp.getValue());
		}

		// The map is keyed by parameter name, so the same resource strings used in
		// getDefaultChartParameters fetch the values; a missing key would fail when the null value
		// is unboxed into the int field.
		period1 = (Integer)chartSettingsMap.get(this.context.getResources().getString(R.string.UOPeriod1Param));
		period2 = (Integer)chartSettingsMap.get(this.context.getResources().getString(R.string.UOPeriod2Param));
		period3 = (Integer)chartSettingsMap.get(this.context.getResources().getString(R.string.UOPeriod3Param));

		label = "UO(" + period1 + "," + period2 + "," + period3 + ")";

		positiveColor = TDAChartConfig.getUpchartColor(context);
		guideLineColor = TDAChartConfig.getGuideLineColor(context);
	}

	@Override
	public int getExtraCandlesNeeded(){
		// The first oscillator value appears at index period3, so that many earlier bars are
		// needed before it.
		return period3;
	}

	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> parentPriceArray,
			List<PriceHistoryItem> parentUnderlyingChartData,
			double normalizeValue) {
		super.addIndicator(parentPriceArray, parentUnderlyingChartData, normalizeValue);
		seriesList.clear();

		calculateIndicators();


		// Both guide lines are sized from underlyingChartData, the same list used for the NaN
		// fill.
		List<PriceHistoryItem> lowerPriceLineArray = StudiesUtil.createPriceArrayWithDoubleValue(30, parentUnderlyingChartData);
		List<PriceHistoryItem> higherPriceLineArray = StudiesUtil.createPriceArrayWithDoubleValue(70, parentUnderlyingChartData);

		LineSeries upperPriceLine = new LineSeries(higherPriceLineArray);
		upperPriceLine.defaultColor = guideLineColor;
		seriesList.add(upperPriceLine);

		LineSeries lowerPriceLine = new LineSeries(lowerPriceLineArray);
		lowerPriceLine.defaultColor = guideLineColor;
		seriesList.add(lowerPriceLine);

		LineSeries lineSeries = new LineSeries(ouArray);
		lineSeries.defaultColor = positiveColor;
		lineSeries.setPriceLabelDrawn(true);
		seriesList.add(lineSeries);


		return seriesList;
	}

	public void calculateIndicators() {
		// With too few bars no value can be produced, so the line becomes a NaN placeholder
		// matching underlyingChartData's length.
		if (priceArray.size() <= getExtraCandlesNeeded()){
			ouArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(ouArray,underlyingChartData);
			return;
		}

		ouArray = calculateUltimate(priceArray, period1, period2, period3);
		ouArray = padIndicator(ouArray);
	}

	/**
	 * For each bar from index 1, buying pressure is close minus the lower of low and previous
	 * close, and true range is the higher of high and previous close minus that same lower value;
	 * e.g. previous close 10, high 12, low 9 and close 11 give 2 and 3. Each window's ratio is its
	 * BP sum over its TR sum, and output starts at i = period3, giving size minus period3 items.
	 */
	public static List<PriceHistoryItem> calculateUltimate(
			List<PriceHistoryItem> priceArray,
			int period1,
			int period2,
			int period3) {

		List<PriceHistoryItem> resultOU = Lists.newArrayList();

		List<Double> bpArrayA = Lists.newArrayList();
		List<Double> trArrayA = Lists.newArrayList();
		List<Double> bpArrayB = Lists.newArrayList();
		List<Double> trArrayB = Lists.newArrayList();
		List<Double> bpArrayC = Lists.newArrayList();
		List<Double> trArrayC = Lists.newArrayList();
		double avgA = 0;
		double avgB = 0;
		for(int i = 1; i < priceArray.size(); i++){
			PriceHistoryItem histItem = priceArray.get(i);
			PriceHistoryItem prevHistItem = priceArray.get(i - 1);

			double bp = histItem.close - Math.min(histItem.low, prevHistItem.close);
			double tr = Math.max(histItem.high, prevHistItem.close) - Math.min(histItem.low, prevHistItem.close);
			bpArrayA.add(bp);
			trArrayA.add(tr);
			bpArrayB.add(bp);
			trArrayB.add(tr);
			bpArrayC.add(bp);
			trArrayC.add(tr);
			// avgA and avgB stay 0 until i reaches their own period.
			if(i>=period1){
				// Each combineAndReduce call also drops the oldest entry, so every list must be
				// passed exactly once per step; this keeps each sum on the last periodN values,
				// e.g. period 2 sums bars i-1 and i.
				avgA = combineAndReduce(bpArrayA)/combineAndReduce(trArrayA);
			}
			if(i>=period2){
				avgB = combineAndReduce(bpArrayB)/combineAndReduce(trArrayB);
			}
			if(i>=period3){
				double avgC = combineAndReduce(bpArrayC)/combineAndReduce(trArrayC);
				// Weights are 4, 2 and 1 over 7: ratios 0.6, 0.5 and 0.4 give 3.8/7*100, which
				// rounds to 54.29.
				double ultimateOsc = ((4*avgA)+(2*avgB)+avgC)/7 * 100;
				PriceHistoryItem rsiCloseValue = new PriceHistoryItem();
				rsiCloseValue.close = StudiesUtil.roundToFixedDecimals(ultimateOsc);
				rsiCloseValue.setDate(histItem.getDate());
				rsiCloseValue.setDateTime(histItem.getDateTime());

				resultOU.add(rsiCloseValue);
			}
		}
		return resultOU;
	}

	/**
	 * Returns the sum of the list and then removes its first element, shrinking the list by one;
	 * null yields 0, and a non-null list needs at least one element for the removal.
	 */
	public static double combineAndReduce(List<Double> array){
		double total = 0;
		if(array!=null){
			for(double d : array){
				total=d+total;
			}
			array.remove(0);
		}
		return total;
	}
}
