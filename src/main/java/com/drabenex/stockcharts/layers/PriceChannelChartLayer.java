package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;

/**
 * Price Channel layer.
 */
public abstract class PriceChannelChartLayer extends AChartLayer {
	
	/**
	 * The Constant MIN_PERCENT, used as the minimum period.
	 */
	private static final int MIN_PERCENT = 1;
	
	/**
	 * The Constant MAX_PERIOD.
	 */
	private static final int MAX_PERIOD = 200;

    /** The x values. */
    protected int[] xs;

    /** The y values. */
    protected int[] ysLower;
    protected int[] ysUpper;
    protected int[] ysCenter;
   
    /**
     * Highest high and lowest low per bar, indexed by bar number, with center as their midpoint.
     */
    private float[] lowerChannel;
    private float[] upperChannel;
    protected float[] center;
    
	/**
	 * Creates a new instance of PriceChannelChartLayer.
	 * 
	 * @param context
	 *            The Android context
	 * @param cEngine
	 *            - the chart engine that uses this layer
	 */
	public PriceChannelChartLayer(final ChartEngine cEngine, final Context context) {
		super(cEngine, context);
	}
    
    @Override
	public void performCalculations() {
		if (cEngine.hasData()) {
			final int period = this.getPeriod();

			// Start one period before the calculation range, but not before the first bar
			int offset = cEngine.startCalcIndex - period;
			// Near the start of the data there are fewer than period earlier bars, so the window
			// begins at bar 0.
			if (offset < 0) {
				offset = 0;
			}
			final int endOffset = cEngine.endCalcIndex;

			// Restablish arrays lenght if needed
			if ((this.xs == null) || (this.xs.length != endOffset)) {
				// Arrays span bar 0 to endCalcIndex; entries before offset are not written in this
				// pass.
				this.xs = new int[endOffset];
				this.ysLower = new int[endOffset];
				this.ysUpper = new int[endOffset];
				this.ysCenter = new int[endOffset];
				this.lowerChannel = new float[endOffset];
				this.upperChannel = new float[endOffset];
				this.center = new float[endOffset];
			}

			// If there is no data, do nothing
			if ((cEngine.metabars == null) || (cEngine.metabars.length == 0)) {
				return;
			}

			if (cEngine.metabars.length < endOffset) {
				// not enough data
				return;
			}
			
			float currentUpper = cEngine.metabars[offset].getHigh();
			float currentLower = cEngine.metabars[offset].getLow();
			
			// Warm-up: running max and min from offset, so the channel widens as bars are added.
			// Indexes up to offset + period - 1 are written, but never at or past endOffset.
			for (int i = offset; (i < offset + period) && (i < endOffset); i++) {
				final MetaChartBar cb = cEngine.metabars[i];

				//Calculate the Channel for every bar on the lookback period
				if (cb.getHigh() > currentUpper) {
					currentUpper = cb.getHigh();
				}
				if (cb.getLow() < currentLower) {
					currentLower = cb.getLow();
				}

				upperChannel[i] = currentUpper;
				lowerChannel[i] = currentLower;
				center[i] = (upperChannel[i] + lowerChannel[i]) / 2.0f;
				xs[i] = cEngine.metabars[i].getStartX();
			}

			for (int i = offset + period; i < endOffset; i++) {
				final MetaChartBar cb = cEngine.metabars[i];
				// Each bar receives the window computed on the previous iteration, which excludes
				// its own high and low. With period 3, bar 10 gets the channel of bars 7 to 9.
				upperChannel[i] = currentUpper;
				lowerChannel[i] = currentLower;
				center[i] = (upperChannel[i] + lowerChannel[i]) / 2.0f;
				// The window for bar i + 1 is half-open: bars i - period + 1 through i.
				currentUpper = calculateNewMax(cEngine.metabars, i-period+1, i+1);
				currentLower = calculateNewMin(cEngine.metabars, i-period+1, i+1);
				
				xs[i] = cb.getStartX();
			}

		}

	}
    
	/**
	 * Highest high over metabars[offset] to metabars[end - 1]; if end equals offset, it returns
	 * metabars[offset].getHigh().
	 */
	private float calculateNewMax(final ChartBar[] metabars, final int offset, final int end) {
		float tempMax = metabars[offset].getHigh();
		for (int i = offset + 1; i < end; i++) {
			if (metabars[i].getHigh() > tempMax) {
				tempMax = metabars[i].getHigh();
			}
		}
		return tempMax;
	}
	
	private float calculateNewMin(final ChartBar[] metabars, final int offset, final int end) {
		float tempMin = metabars[offset].getLow();
		for (int i = offset + 1; i < end; i++) {
			if (metabars[i].getLow() < tempMin) {
				tempMin = metabars[i].getLow();
			}
		}
		return tempMin;
	}

    @Override
	public void mapValues() {
		// Only the draw window is mapped to pixels, bounded by the array length in case the window
		// outruns the calculated range.
		if ((ysCenter != null) && (ysLower != null) && (ysUpper != null)) {
			
			final int offset = cEngine.startDrawIndex;
			final int endOffset = cEngine.endDrawIndex;

			int i = offset;
			while ((i < endOffset) && (i < ysCenter.length)) {
				ysLower[i] = cSpace.mapToYAxis(this.lowerChannel[i]);
				ysUpper[i] = cSpace.mapToYAxis(this.upperChannel[i]);
				ysCenter[i] = cSpace.mapToYAxis(this.center[i]);
				
				i++;
			}
		}
	}

    @Override
	public void checkLimits() {
		// Without bars no limits are fed, and the parent's calculation is skipped too.
		if ((cEngine.metabars != null) && (cEngine.metabars.length != 0)) {
			int i = cEngine.startDrawIndex;
			
			while ((i < cEngine.endDrawIndex) && (i < lowerChannel.length)) {
				cSpace.checkLimits(lowerChannel[i]);
				cSpace.checkLimits(upperChannel[i]);
				cSpace.checkLimits(center[i]);
				i++;
			}

			super.performCalculations();
		}
	}

	@Override
	public String getDescriptor() {
		return "Price Channel(" + this.getPeriod() + ")";
	}
	
	@Override
	public ChartIndicatorSettings getDefaultSettings(final Context context) {
		return new PriceChannelIndicatorSettings(context);
	}

	@Override
	public void setSettings(final ChartIndicatorSettings params) {
		if (!(params instanceof PriceChannelIndicatorSettings)) {
			throw new IllegalArgumentException("Invalid parameters for Price Channel indicator");
		}
		settings = params;
	}

	protected int getPeriod() {
		return ((PriceChannelIndicatorSettings) settings).getPeriod();
	}
	
	public String getName() {
		return "PriceChannel";
	}
	
	/**
	 * Price Channel specific settings.
	 */
	public static class PriceChannelIndicatorSettings extends UpperChartIndicatorSettings {
		/**
		 * Create a new instance of the settings class.
		 * 
		 * @param context
		 *            the android context needed to access system resources
		 */
		public PriceChannelIndicatorSettings(final Context context) {
			super(context, R.string.pchannelPref);
		}

		/**
		 * Get the specified period for the calculation.
		 * 
		 * @return period the period for the calculation
		 */
		public Integer getPeriod() {
			return ((IntegerChartParameter) parameters[0]).getValue();
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(final Context context) {
			return new ChartParameter<?>[] {
			/* Period parameter */
					new IntegerChartParameter(context, this.getKeyPrefix(), R.string.periodParam, context
							.getResources().getInteger(R.integer.PCHANNELPeriod), MAX_PERIOD,
							MIN_PERCENT) };
		}
	}

}
