package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.BarSeries;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.IntegerChartParameter;
import com.bralador.mobile.tdachart.settings.LowerChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

/**
 * Computes the MACD line, its signal line and the histogram of their difference. macdType decides
 * which of these become series.
 */
public class MACDIndicator extends ChartIndicator {
	List<PriceHistoryItem> macdArray = Lists.newArrayList();
	List<PriceHistoryItem> macdSignalArray = Lists.newArrayList();
	List<PriceHistoryItem> histArray = Lists.newArrayList();
	
	// Keep reference to which MACD Indicator is derived from
	MACDIndicatorType macdType = MACDIndicatorType.ALL;
	
	private int shortPeriod;
	private int longPeriod;
	private int signalPeriod;
	private int macdLineColor;
	private int macdSignalColor;

	/**
	 * Creates a MACD indicator of one of these types:
	 * <ul>
	 * <li>{@link MACDIndicatorType#ALL}</li>
	 * <li>{@link MACDIndicatorType#Lines}</li>
	 * <li>{@link MACDIndicatorType#Histogram}</li>
	 * </ul>
	 * ALL creates both the histogram and lines.
	 * 
	 * @param type
	 *            the {@link MACDIndicatorType} to draw
	 */
	public MACDIndicator(MACDIndicatorType type, Context context, ChartSettings cs) {
		super();
		this.context = context;

		this.name = LowerIndicator.MACD.name();
		this.macdType = type;
		this.cs = cs;
		this.cis = this.cs.getLowerIndicatorSettings(LowerIndicator.MACD);
		this.upperIndicator = this.cis.isUpperIndicator();
		
		// Parameters are copied into chartSettingsMap by name, so the periods below can be looked
		// up by their resource-string names.
		for(ChartParameter<?> cp : this.cis.getParameters()){
			chartSettingsMap.put(cp.getName(), cp.getValue());
		}
		
		// Each period key must be present with an Integer value. A missing entry unboxes null and
		// throws a NullPointerException.
		this.shortPeriod = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.shortPeriodParam));
		this.longPeriod = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.longPeriodParam));
		this.signalPeriod = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.signalPeriodParam));
		
		// The label and name follow the type. Unknown matches no branch, so it keeps the MACD name
		// from above and sets no label.
		if (macdType == MACDIndicatorType.ALL) {
			label = "MACD" + "(" + shortPeriod + "," + longPeriod + "," + signalPeriod + ")";
			this.name = LowerIndicator.MACD.name();
		} else if (macdType == MACDIndicatorType.Lines) {
			label = "MACDLINES" + "(" + shortPeriod + "," + longPeriod + "," + signalPeriod + ")";
			this.name = LowerIndicator.MACDLINES.name();
		} else if (macdType == MACDIndicatorType.Histogram) {
			label = "MACDHIST" + "(" + shortPeriod + "," + longPeriod + "," + signalPeriod + ")";
			this.name = LowerIndicator.MACDHIST.name();
		}
		
		this.macdLineColor = TDAChartConfig.getUpchartColor(context);
		this.macdSignalColor = TDAChartConfig.getDefaultChartColor(context);
	}
	
	/**
	 * @see com.bralador.mobile.tdachart.studies.ChartIndicator#getExtraCandlesNeeded
	 */
	@Override
	public int getExtraCandlesNeeded() {
		// The long EMA needs longPeriod candles before its first value, so that many extra candles
		// are requested.
		return longPeriod;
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
		
		// Series order is the histogram first, then the MACD line, then the signal line. Unknown
		// adds nothing.
		if (macdType == MACDIndicatorType.ALL || macdType == MACDIndicatorType.Histogram) {
			BarSeries barSeries = new BarSeries(histArray);
			barSeries.defaultColor = TDAChartConfig.INSTANCE.getTransparent(); 
			seriesList.add(barSeries);
		}
		
		if (macdType == MACDIndicatorType.ALL || macdType == MACDIndicatorType.Lines) {
			LineSeries lineSeries = new LineSeries(macdArray);
			lineSeries.defaultColor = macdLineColor;
			// Only the MACD line shows a price label; the signal line does not.
			lineSeries.setPriceLabelDrawn(true);
			seriesList.add(lineSeries);
			
			LineSeries signalSeries = new LineSeries(macdSignalArray);
			signalSeries.defaultColor = macdSignalColor;
			seriesList.add(signalSeries);
		}
		
		return seriesList;
	}

	/**
	 * Process the priceGroup response to derive the MACD with any signal line plots
	 */
	public void calculateIndicators() {
		
		//ensure that we have enough values in the priceArray before calling the MACD algorithm
		if (priceArray.size() <= getExtraCandlesNeeded()) {
			
			// With too few candles, nothing is computed. The current arrays are only filled to
			// match the underlying chart data.
			macdArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(
					macdArray, underlyingChartData);
			macdSignalArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(
					macdSignalArray, underlyingChartData);
			histArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(
					histArray, underlyingChartData);
			return;
		}
		
		//verify you have at least the same amount of values in priceArray as your long price value
		if (priceArray.size() < longPeriod) {
			return;
		}

		// Get the full calculation of the MACD array
		macdArray = calculateMACDArray(priceArray, shortPeriod, longPeriod);
		// The signal line is an EMA taken over the MACD values, not over prices, so it starts
		// later than the MACD line.
		macdSignalArray = calculateSignalLine(macdArray, signalPeriod);
		histArray = calculateHistogram(macdArray, macdSignalArray);

		// The computed lists are shorter than the chart, so each is padded to line up with the
		// candles.
		this.macdArray = padIndicator(this.macdArray);
		this.macdSignalArray = padIndicator(this.macdSignalArray);
		this.histArray = padIndicator(this.histArray);
	}
	
	/**
	 * 
	 * calculateHistogram takes a List<PriceHistoryItem> of macdValues and a
	 * list of signalValues and returns
	 * 
	 * @param macdValues
	 * @param signalValues
	 * 
	 * @Return List<PriceHistoryItem>
	 * 
	 *         Returns a list of histogram values (macd values minus
	 *         corresponding signal values), aligned from the end of both lists
	 * 
	 *         For use with:
	 *         <ul>
	 *         <li>MACD Study</li>
	 *         </ul>
	 */
	public static List<PriceHistoryItem> calculateHistogram(
			List<PriceHistoryItem> macdValues,
			List<PriceHistoryItem> signalValues) {

		// Walks the signal list from its end and pairs it with the MACD list from its end. The
		// loop runs down to i = 0, so every signal entry is used and the result has
		// signalValues.size() entries. Example: 10 MACD and 5 signal values pair macd[9..5]
		// with signal[4..0] and give 5 bars. macdValues must hold at least signalValues.size()
		// items.
		List<PriceHistoryItem> histArray = Lists.newArrayList();
		int lastMacdPos = macdValues.size() - 1;
		for (int i = signalValues.size() - 1; i >= 0; i--) {
			PriceHistoryItem ph = new PriceHistoryItem();
			ph.close = macdValues.get(lastMacdPos).close - signalValues.get(i).close;
			// ceil rounds toward positive infinity at 3 decimals: 0.12341 gives 0.124 and -0.1239
			// gives -0.123.
			ph.close = Math.ceil(ph.close * 1000) / 1000;
			
			ph.setDate(signalValues.get(i).getDate());
			ph.setDateTime(signalValues.get(i).getDateTime());
			
			// Inserting at the front keeps the result in chronological order while walking
			// backwards.
			histArray.add(0, ph);
			lastMacdPos--;
		}
		return histArray;
	}

	/**
	 * calculateMACDArray calculates and returns a List<PriceHistoryItem>
	 * containing the MACD line values corresponding to the short and long EMA
	 * passed in
	 * 
	 * @param priceArray
	 *            - List of price candles
	 * @param shortLengthInt
	 *            - short EMA length
	 * @param longLengthInt
	 *            - long EMA length
	 * @return List<PriceHistoryItem>
	 * 
	 *         <pre>
	 * 		For use with:
	 * 		<ul>
	 * 		<li>MACD Calculation</li>
	 * 		</ul>
	 *         </pre>
	 */
	public static List<PriceHistoryItem> calculateMACDArray(
			List<PriceHistoryItem> priceArray, int shortLengthInt,
			int longLengthInt) {
		
		List<PriceHistoryItem> eMAShortArray = StudiesUtil
				.calculateEMAForPeriod(priceArray, shortLengthInt);
		List<PriceHistoryItem> eMALongArray = StudiesUtil
				.calculateEMAForPeriod(priceArray, longLengthInt);

		List<PriceHistoryItem> macdArray = Lists
				.newArrayListWithCapacity(eMALongArray.size());

		// This index runs over the long EMA list. The result has exactly eMALongArray.size()
		// entries.
		int lastShortPos = eMALongArray.size() - 1;
		int firstShortPos = eMAShortArray.size() - 1;

		// Pairs both EMA lists from their last entries backwards. The short EMA list must be at
		// least as long as the long one. Example: 20 short and 15 long values pair
		// short[19]-long[14] down to short[5]-long[0]. Dates come from the long EMA.
		for (int i = lastShortPos; i >= 0; i--) {
			
			PriceHistoryItem ph = new PriceHistoryItem();
			ph.close = eMAShortArray.get(firstShortPos).close - eMALongArray.get(i).close;
			// Same round-up to 3 decimals as the histogram: 0.12341 gives 0.124.
			ph.close = Math.ceil(ph.close * 1000) / 1000;

			ph.setDate(eMALongArray.get(i).getDate());
			ph.setDateTime(eMALongArray.get(i).getDateTime());

			macdArray.add(0, ph);
			
			firstShortPos--;
		}

		return macdArray;
	}

	/**
	 * calculateSignalLine returns a List<PriceHistoryItem> of signal line
	 * values based on an EMA of macdValues
	 * 
	 * @param macdValues
	 *            - List<PriceHistoryItem> of macd values
	 * @param signalSize
	 *            - signal line length
	 * 
	 * @return List<PriceHistoryItem>
	 * 
	 *         <pre>
	 * 		For use with:
	 * 		<ul>
	 * 		<li>MACD Signal line Calculation</li>
	 * 		</ul>
	 *         </pre>
	 */
	public static List<PriceHistoryItem> calculateSignalLine(List<PriceHistoryItem> macdValues,
			int signalSize) {
		// The signal length is the EMA period applied to the MACD values.
		return StudiesUtil.calculateEMAForPeriod(macdValues, signalSize);
	}
	
	/**
	 * MACD Lines Indicator settings implementation.
	 */
	public static class MACDLINESIndicatorSettings extends MACDIndicatorSettings {
		/**
		 * Public constructor.
		 * 
		 * @param context {@link Context}
		 */
		public MACDLINESIndicatorSettings(final Context context) {
			super(context, R.string.macdLinesPref);
		}
	}
	
	/**
	 * MACD Histogram Indicator settings implementation.
	 */
	public static class MACDHISTIndicatorSettings extends MACDIndicatorSettings {
		/**
		 * Public constructor.
		 * 
		 * @param context {@link Context}
		 */
		public MACDHISTIndicatorSettings(final Context context) {
			super(context, R.string.macdHistPref);
		}
	}
	
	/**
	 * MACD Indicator settings implementation.
	 */
	public static class MACDIndicatorSettings extends LowerChartIndicatorSettings {
		
		/**
		 * Public constructor.
		 * 
		 * @param context {@link Context}
		 */
		public MACDIndicatorSettings(final Context context){
			super(context, R.string.macdPref);
		}
		
		/**
		 * Constructor for extensions of this class.
		 * 
		 * @param context {@link Context}
		 * @param keyResId The {@link Context} resource ID for the encompassing preference.
		 */
		public MACDIndicatorSettings(final Context context, final int keyResId){
			super(context, keyResId);
		}
		
		/**
		 * Get the default chart parameters.
		 * 
		 * @param context The {@link Context} associated with these parameters.
		 */
		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(final Context context) {
			
			// The order of this array fixes the indexes read by the getters below: 0 short, 1
			// long, 2 signal.
			return new ChartParameter<?>[] {
					new IntegerChartParameter(context, getKeyPrefix(), R.string.shortPeriodParam,
							context.getResources().getInteger(R.integer.MACDLowPeriod), 200, 1),
					new IntegerChartParameter(context, getKeyPrefix(), R.string.longPeriodParam,
							context.getResources().getInteger(R.integer.MACDHighPeriod), 200, 1),
					new IntegerChartParameter(context, getKeyPrefix(), R.string.signalPeriodParam,
							context.getResources().getInteger(R.integer.MACDSignalPeriod), 200, 1) };
		}
		
		/**
		 * Get the configured low period value.
		 * 
		 * @return The short period.
		 */
		public Integer getLowPeriod() {
			return ((IntegerChartParameter) parameters[0]).getValue();
		}

		/**
		 * Get the configured high period.
		 * 
		 * @return The long period.
		 */
		public Integer getHighPeriod() {
			return ((IntegerChartParameter) parameters[1]).getValue();
		}
		
		/**
		 * Get the signal period.
		 * 
		 * @return The signal period.
		 */
		public Integer getSignalPeriod() {
			return ((IntegerChartParameter) parameters[2]).getValue();
		}
	}


	/**
	 * Unknown has no label branch in the constructor and draws no series in addIndicator.
	 */
	public enum MACDIndicatorType {
		Unknown, ALL, Lines, Histogram
	};
}
