package com.bralador.mobile.tdachart.studies;

import android.content.Context;
import android.util.TypedValue;

import com.google.common.collect.Lists;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a simple moving average with an upper and a lower band offset by a configured percent.
 */
public class MAEnvelopeIndicator extends ChartIndicator {
	Context context;
	List<PriceHistoryItem> smaArray = Lists.newArrayList();
	List<List<PriceHistoryItem>> envelopeDataArray = Lists.newArrayList();

	float[] envelopeArray;
	
	private int period;
	private int sma1Color;
	private int maEnvColor;

	public MAEnvelopeIndicator(Context context, ChartSettings cs) {
		super();
		this.context = context;
		this.name = UpperIndicator.MAENV.name();
		this.cs = cs;
		this.cis= this.cs.getUpperIndicatorSettings(UpperIndicator.MAENV);
		this.upperIndicator = this.cis.isUpperIndicator();
		
		for(ChartParameter<?> cp : this.cis.getParameters()){
			chartSettingsMap.put(cp.getName(), cp.getValue());
		}
		
		this.period = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
		Float tmpPercent = (Float) chartSettingsMap.get(context.getResources().getString(R.string.percentParam)); 

		// Only one percent is configured, so exactly one upper/lower band pair is produced.
		this.envelopeArray = new float[] { tmpPercent };
		
		label = "MAENV" + "(" + period + "," + tmpPercent + ")";
		
		this.sma1Color = TDAChartConfig.getIndicatorLine(context);
		this.maEnvColor = TDAChartConfig.getMAEnvBandsColor(context);
	}
	
	/** 
	 * @see com.bralador.mobile.tdachart.studies.ChartIndicator#getExtraCandlesNeeded
	 */
	@Override
	public int getExtraCandlesNeeded() {
		// The SMA needs period candles before its first value.
		return period;
	}
	
	/**
	 * @see com.bralador.mobile.tdachart.studies.ChartIndicator#addIndicator
	 */
	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> pricesArray, List<PriceHistoryItem> internalUnderlyingData,
			double scale) {

		super.addIndicator(pricesArray, internalUnderlyingData, scale);
		
		//clear out the seriesList
		seriesList.clear();
		
		//calculate the indicator values
		this.calculateIndicators();
		
		LineSeries mAEnvLineSeries = new LineSeries(smaArray);
		mAEnvLineSeries.defaultColor = sma1Color;
		
		seriesList.add(mAEnvLineSeries);
		
		// Every band, upper or lower, is drawn in the same color after the SMA line.
		for (List<PriceHistoryItem> envArray : envelopeDataArray) {
			LineSeries upperPriceSeries = new LineSeries(envArray);
			upperPriceSeries.defaultColor = maEnvColor;
			seriesList.add(upperPriceSeries);
		}
	
		return seriesList;
	}
	
	/**
	 * Process the priceGroup response to derive the SMA and EMAs 
	 */
	public void calculateIndicators() {
		
		//ensure that we have enough values in the priceArray before calling the underlying algorithm
		if(priceArray.size() <= getExtraCandlesNeeded()){
			
			// On this path the envelopes are not recomputed; only the SMA list is filled to match
			// the chart.
			smaArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(smaArray, underlyingChartData);
			envelopeDataArray = Lists.newArrayList();
			return;
		}
			
		this.smaArray = StudiesUtil.calculateSMAForPeriod(priceArray, period);
		// The bands are built from the unpadded SMA, so their first value lines up with the first
		// SMA value.
		this.envelopeDataArray = calculateMAEnvelope(this.smaArray, underlyingChartData, this.envelopeArray);

		// Indexes 0 and 1 are the upper and lower band of the first percent.
		for (float env : envelopeArray) {
			padIndicator(envelopeDataArray.get(0));
			padIndicator(envelopeDataArray.get(1));
		}
		
		this.smaArray = padIndicator(this.smaArray);
	}

	/**
	 * calculateMAEnvelope - calculates % moving average envelopes for price
	 * List represented by % variance and price data passed in to method along
	 * with the number of envelopes desired to be calculated
	 * 
	 * @param priceArray
	 *            - List of smoothing values to base the envelope calculation off of
	 * @param rawPriceArray
	 *            - raw pricing data to determine list size
	 * @param variancePercents
	 *            - array of % amounts that determine the size and number of
	 *            envelopes to calculate
	 * @return renderedArray - List of MA envelopes, an upper and a lower list per percent
	 * 
	 *         <pre>
	 * 		Use Case:
	 * 		<ul>
	 * 		<li>Passes variance percentages and data and array is created containing
	 * 		the upper and lower moving average envelopes</li>
	 * 		</ul>
	 *         </pre>
	 */
	public static List<List<PriceHistoryItem>> calculateMAEnvelope(List<PriceHistoryItem> priceArray,
			List<PriceHistoryItem> rawPriceArray, float[] variancePercents) {

		List<List<PriceHistoryItem>> renderedArray = new ArrayList<List<PriceHistoryItem>>();
		List<PriceHistoryItem> upperArray;
		List<PriceHistoryItem> lowerArray;
		// Each percent adds two lists, upper then lower, so percent k sits at indexes 2k and 2k+1.
		// Example: an SMA of 50.00 at 2.5 gives 51.25 and 48.75.
		for (float variancePercentage : variancePercents) {
			// only one percent at a time
			upperArray = Lists.newArrayList();
			lowerArray = Lists.newArrayList();

			for (PriceHistoryItem ph : priceArray) {
				PriceHistoryItem ph_upper = new PriceHistoryItem();
				PriceHistoryItem ph_lower = new PriceHistoryItem();

				ph_upper.setDateTime(ph.getDateTime());
				ph_upper.setDate(ph.getDate());
				ph_upper.close = StudiesUtil.roundToFixedDecimals(ph.close
						+ ph.close
						* ((double) variancePercentage / (double) 100));
				
				upperArray.add(ph_upper);

				ph_lower.setDateTime(ph.getDateTime());
				ph_lower.setDate(ph.getDate());
				ph_lower.close = StudiesUtil.roundToFixedDecimals(ph.close
						- ph.close
						* ((double) variancePercentage / (double) 100));
				lowerArray.add(ph_lower);
			}

			// Bands shorter than the raw data are padded to its length. Longer bands are kept as
			// they are.
			if (upperArray.size() < rawPriceArray.size()) {

				upperArray = StudiesUtil.padIndicatorArrayToMatchPriceArray(upperArray, rawPriceArray);

			}
			if (lowerArray.size() < rawPriceArray.size()) {
				
				lowerArray = StudiesUtil.padIndicatorArrayToMatchPriceArray(lowerArray, rawPriceArray);

			}
			renderedArray.add(upperArray);
			renderedArray.add(lowerArray);
		}

		return renderedArray;

	}
	
	public static class MAENVIndicatorSettings extends UpperChartIndicatorSettings {
		
		/**
		 * Public constructor.
		 * 
		 * @param context {@link Context}
		 */
		public MAENVIndicatorSettings(final Context context){
			super(context, R.string.maenvPref);
		}
		
		/**
		 * Get the default chart parameters.
		 * 
		 * @param context The {@link Context} associated with these parameters.
		 */
		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(final Context context) {
			TypedValue outValue = new TypedValue();
			// MAENVPercent is a float resource, so it is read through TypedValue rather than
			// getInteger.
			context.getResources().getValue(R.dimen.MAENVPercent, outValue, false);
			
			// The order here fixes the getter indexes: 0 period, 1 percent.
			return new ChartParameter<?>[] {
					new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam,
							context.getResources().getInteger(R.integer.MAENVPeriod), 200, 1),
					new FloatChartParameter(context, getKeyPrefix(), R.string.percentParam,
							outValue.getFloat(), 20f, 1f) };
		}
		
		/**
		 * Get the configured period value for the MAENV indicator.
		 * 
		 * @return The period.
		 */
		public Integer getPeriod(){
			return ((IntegerChartParameter)parameters[0]).getValue();
		}
		
		public Float getPercent(){
			return ((FloatChartParameter)parameters[1]).getValue();
		}
	}

}
