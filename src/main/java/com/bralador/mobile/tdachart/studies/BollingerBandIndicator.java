/*
 * Computes Bollinger bands and returns them as three line series. The constructor reads period and
 * deviation from the BOLLINGER upper settings. addIndicator stores the price data through the base
 * class, then calculateIndicators either fills placeholder arrays when history is too short or
 * runs calculateBollingerBands and pads each band to underlyingChartData's length. The band lists
 * and seriesList are replaced or refilled on every call.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;
import android.util.TypedValue;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.FloatChartParameter;
import com.bralador.mobile.tdachart.settings.IntegerChartParameter;
import com.bralador.mobile.tdachart.settings.UpperChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;
import java.util.Map;

public class BollingerBandIndicator extends ChartIndicator {

	private int period;
	float deviation;

	List<PriceHistoryItem> upperBandArray = Lists.newArrayList();
	List<PriceHistoryItem> lowerBandArray = Lists.newArrayList();
	List<PriceHistoryItem> midBandArray = Lists.newArrayList();

	private int sma1Color;
	private int sma2Color;
	private int sma3Color;

	public BollingerBandIndicator(Context context, ChartSettings cs) {
		this.context = context;
		this.name = UpperIndicator.BOLLINGER.name();

		this.cs = cs;
		cis = this.cs.getUpperIndicatorSettings(UpperIndicator.BOLLINGER);
		this.upperIndicator = cis.isUpperIndicator();

		// Parameter values are keyed by their name string, which is how the period and deviation
		// are read back below.
		for(ChartParameter param : cis.getParameters()){
			chartSettingsMap.put(param.getName(), param.getValue());
		}

		// The casts require the periodParam value to be an Integer and the stddevParam value a
		// Float, as BollingerIndicatorSettings creates them. A label then reads like
		// BOLLINGER(20,2.0).
		this.period = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
		this.deviation = (Float) chartSettingsMap.get(context.getResources().getString(R.string.stddevParam));
		label = "BOLLINGER(" + period + "," + deviation + ")";
 
		this.sma1Color = TDAChartConfig.getSMA1Color(context);
		this.sma2Color = TDAChartConfig.getSMA2Color(context);
		this.sma3Color = TDAChartConfig.getSMA3Color(context);
	}

	/**
	 * Twice the period, e.g. 40 candles for period 20. calculateIndicators computes bands only
	 * when priceArray is longer than this.
	 */
	@Override
	public int getExtraCandlesNeeded(){
		return period * 2;
	}

	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> priceArray, List<PriceHistoryItem> underlyingChartData, double basePrice) {
		super.addIndicator(priceArray, underlyingChartData, basePrice);
		calculateIndicators();

		seriesList.clear();

		// Series order is mid, lower, upper, using the first, second and third SMA colors.
		LineSeries midSeries = new LineSeries(midBandArray);
		midSeries.defaultColor = sma1Color;
		seriesList.add(midSeries);

		LineSeries lowerSeries = new LineSeries(lowerBandArray);
		lowerSeries.defaultColor = sma2Color;
		seriesList.add(lowerSeries);

		LineSeries upperSeries = new LineSeries(upperBandArray);
		upperSeries.defaultColor = sma3Color;
		seriesList.add(upperSeries);

		return seriesList;
	}

	public void calculateIndicators(){
		if(priceArray.size() <= getExtraCandlesNeeded()){
			lowerBandArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(lowerBandArray, underlyingChartData);
			midBandArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(midBandArray, underlyingChartData);
			upperBandArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(upperBandArray, underlyingChartData);
		}else{
			Map<String, List<PriceHistoryItem>> calculateBollingerBands = calculateBollingerBands(priceArray, underlyingChartData, period, deviation);
			// These keys must match the ones calculateBollingerBands puts.
			lowerBandArray = calculateBollingerBands.get("lowerBand");
			midBandArray = calculateBollingerBands.get("midBand");
			upperBandArray = calculateBollingerBands.get("upperBand");

			lowerBandArray = padIndicator(lowerBandArray);
			midBandArray = padIndicator(midBandArray);
			upperBandArray = padIndicator(upperBandArray);
		}
	}

	public static Map<String, List<PriceHistoryItem>> calculateBollingerBands(List<PriceHistoryItem> priceArray, List<PriceHistoryItem> underlyingChartData, int period, float deviations) {
		Map<String, List<PriceHistoryItem>> returnValue  = Maps.newHashMap();;

		List<PriceHistoryItem> upperBandArray = Lists.newArrayListWithCapacity(underlyingChartData.size());
		List<PriceHistoryItem> lowerBandArray = Lists.newArrayListWithCapacity(underlyingChartData.size());
		// The middle band is this SMA list itself, so it keeps entries that the loop below gives
		// no band.
		List<PriceHistoryItem> smaArray = StudiesUtil.calculateSMAForPeriod(priceArray, period);

		int startIndex = smaArray.size() - 1;
		int endIndex = priceArray.size() - 1;

		// Walks SMA entries from newest down to index period, pairing each with the period closes
		// ending at endIndex, which starts at the last price and steps back once per entry. This
		// assumes the SMA list ends at the same candle as priceArray. The bands hold
		// smaArray.size() - period entries.
		for(int i = startIndex; i >= period;i--){
			PriceHistoryItem smaPriceHistoryItem = smaArray.get(i);

			double sum = 0;
			for(int j = endIndex, count = 0;count < period; j --, count++){
				PriceHistoryItem phi = priceArray.get(j);
				sum += phi.close;
			}

			// m is the window's own mean and is used only for the deviation. The bands are
			// centered on the SMA value.
			double m = sum / period;

			sum = 0;
			for(int j = endIndex, count = 0;count < period; j --, count++){
				PriceHistoryItem phi = priceArray.get(j);
				sum += Math.pow((phi.close - m), 2);
			}

			// Population standard deviation: for closes 10 and 12 with period 2, m is 11, the
			// squared deviations sum to 2 and M is 1. With deviations 2 and an SMA of 11, the
			// bands are 9 and 13.
			double M = Math.sqrt(sum / period);

			PriceHistoryItem bbLower = new PriceHistoryItem();
			bbLower.close = StudiesUtil.roundToFixedDecimals(smaPriceHistoryItem.close - M*deviations);
			bbLower.date = smaPriceHistoryItem.date;
			bbLower.dateTime = smaPriceHistoryItem.dateTime;
			// Inserting at index 0 keeps the band lists oldest-first while the loop runs
			// backwards.
			lowerBandArray.add(0,bbLower);
			PriceHistoryItem bbUpper = new PriceHistoryItem();
			bbUpper.close = StudiesUtil.roundToFixedDecimals(smaPriceHistoryItem.close + M*deviations);
			bbUpper.date = smaPriceHistoryItem.date;
			bbUpper.dateTime = smaPriceHistoryItem.dateTime;
			upperBandArray.add(0,bbUpper);
			endIndex--;
		}

		returnValue.put("lowerBand", lowerBandArray);
		returnValue.put("midBand", smaArray);
		returnValue.put("upperBand", upperBandArray);

		return returnValue;
	}

	public static class BollingerIndicatorSettings extends UpperChartIndicatorSettings {

		public BollingerIndicatorSettings(Context context) {
			super(context, R.string.bollingerPref);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
			// The default multiplier is read as a float resource without resolving references.
			TypedValue out = new TypedValue();
			context.getResources().getValue(R.dimen.BOLLINGERK, out, false);

			// Period comes first and the deviation second, bounded by MIN_PERIOD to MAX_PERIOD and
			// MIN_DEVIATIONS to MAX_DEVIATIONS. Their name ids are the keys the constructor looks
			// up.
			ChartParameter<?>[] returnValue = { new IntegerChartParameter(context, getKeyPrefix(),R.string.periodParam, context.getResources().getInteger(R.integer.BOLLINGERPeriod), MAX_PERIOD, MIN_PERIOD),
					new FloatChartParameter(context, getKeyPrefix(),R.string.stddevParam, out.getFloat(), MAX_DEVIATIONS, MIN_DEVIATIONS)
			};
			return returnValue;
		}
	}

}
