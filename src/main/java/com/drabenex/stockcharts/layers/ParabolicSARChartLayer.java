package com.drabenex.stockcharts.layers;

import android.content.Context;
import android.util.TypedValue;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.FloatChartParameter;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;

/**
 * Builds two candidate SAR tracks for every bar from 0 to endCalcIndex, one assuming a rising
 * trend and one a falling trend. A second pass then picks one track per bar, switching whenever
 * price crosses the active one.
 */
public abstract class ParabolicSARChartLayer extends AChartLayer {

	/** The minimum step. */
	private static final float MIN_STEP = 0.01f;


	/** The max step. */ 
	private static final float MAX_STEP = 1.0f;

	/** The min maximum. */ 
	private static final float MIN_MAXIMUM = 0.01f;

	/** The max maximum. */ 
	private static final float MAX_MAXIMUM = 1.0f;

	/** The x values. */
	protected int[] xs;

	/** The y values. */
	protected int[] ys;

	private float[] risingEP;

	private float[] risingAF;

	private float[] fallingEP;

	private float[] fallingAF;

	private float[] risingSAR;

	private float[] fallingSAR;

	// Final SAR values
	private float[] SAR;

	/**
	 * Creates a new instance of ParabolicSARChartLayer.
	 * 
	 * @param context The Android context
	 * @param cEngine - the chart engine that uses this layer
	 */
	public ParabolicSARChartLayer(final ChartEngine cEngine, final Context context) {
		super(cEngine, context);
	}

	@Override
	public void performCalculations() {

		if (cEngine.hasData()) {

			float step = this.getStep();
			float maximum = this.getMaximum();

			final int startOffset = cEngine.startCalcIndex;
			final int endOffset = cEngine.endCalcIndex;

			// Lazy instantiation of the internal arrays
			if ((xs == null) || (xs.length != endOffset)) {
				// Arrays are indexed by bar number from 0, not from startCalcIndex. They are
				// reallocated only when endCalcIndex changes; otherwise the previous run's values
				// stay until overwritten.
				xs = new int[endOffset];
				ys = new int[endOffset];
				risingEP = new float[endOffset];
				risingAF = new float[endOffset];
				fallingEP = new float[endOffset];
				fallingAF = new float[endOffset];
				risingSAR = new float[endOffset];
				fallingSAR = new float[endOffset];
				SAR = new float[endOffset];
			}

			// If there is no data, do nothing
			if (cEngine.metabars == null || cEngine.metabars.length == 0) {
				return;
			}

			// The arrays may already have been resized above; on this return they keep zeros or
			// stale values.
			if (cEngine.metabars.length < endOffset) {
				// not enough data
				return;
			}

			// Self end have to be greater than offset
			if (cEngine.endCalcIndex == 0 || cEngine.startCalcIndex >= cEngine.endCalcIndex) {
				return;
			}
			
			// Seeding always uses bar 0, so the whole history up to endCalcIndex is recomputed on
			// each call. The rising track starts under bar 0's low with its extreme at the high;
			// the falling track is the mirror image.
			MetaChartBar mcb = cEngine.metabars[0];
			
			// Initial values assignment
			risingSAR[0] = mcb.getLow();	
			fallingSAR[0] = mcb.getHigh();	
			risingEP[0] = mcb.getHigh();		
			fallingEP[0] = mcb.getLow();	
			risingAF[0] = step;		
			fallingAF[0] = step;
			xs[0] = mcb.getStartX();

			// The acceleration factor for each bar is carried in these locals. It grows by step on
			// every new extreme and is capped at maximum, so with step 0.02 and maximum 0.2 it
			// reaches 0.2 after nine new highs.
			float localRisingAF = step;
			float localFallingAF = step;
			
			for (int i = 1; i < endOffset; i++) {
				
				mcb = cEngine.metabars[i];

				if(risingEP[i-1] < mcb.getHigh()) {
					risingEP[i] = mcb.getHigh();
					// Float rounding can push the sum just past maximum; the else branch then pins
					// it to maximum exactly.
					if((localRisingAF + step) <= maximum) {
						localRisingAF += step;
					}
					else {
						localRisingAF = maximum;
					}
				}
				else {
					risingEP[i] = risingEP[i-1];
				}

				if(fallingEP[i-1] > mcb.getLow()) {
					fallingEP[i] = mcb.getLow();
					if((localFallingAF + step) <= maximum) {
						localFallingAF += step;
					}
					else {
						localFallingAF = maximum;
					}
				}
				else {
					fallingEP[i] = fallingEP[i-1];
				}
				risingAF[i] = localRisingAF;
				fallingAF[i] = localFallingAF;

				// Uses the previous bar's extreme and acceleration factor. Example: previous SAR 10,
				// extreme 12, factor 0.04 gives 10.08.
				float newRisingSARValue = risingSAR[i-1] + (risingEP[i-1] - risingSAR[i-1]) * risingAF[i-1]; 
				float newFallingSARValue = fallingSAR[i-1] - (fallingSAR[i-1] - fallingEP[i-1]) * fallingAF[i-1];

				// Keep rising SAR out of the previous two candles
				if(i>=2 && (newRisingSARValue > cEngine.metabars[i-1].getLow() || newRisingSARValue > cEngine.metabars[i-2].getLow())) {
					// From the third bar on, a projection above either of the two prior lows is
					// clamped to the lower of them. The i >= 2 test keeps metabars[i-2] in range.
					risingSAR[i] = Math.min(cEngine.metabars[i-1].getLow(), cEngine.metabars[i-2].getLow());
				}
				else {
					risingSAR[i] = newRisingSARValue;
				}

				// Mirror rule: the falling track may not sit below either of the two prior highs.
				if(i>=2 && (newFallingSARValue < cEngine.metabars[i-1].getHigh() || newFallingSARValue < cEngine.metabars[i-2].getHigh())) {
					fallingSAR[i] = Math.max(cEngine.metabars[i-1].getHigh(), cEngine.metabars[i-2].getHigh());
				}
				else {
					fallingSAR[i] = newFallingSARValue;
				}

				// x positions are written from bar 1 onward inside this loop.
				xs[i] = mcb.getStartX();
			}
			
			// Bar 0 is first judged against the rising track.
			boolean rising = true;
			
			for (int i = 0; i < endOffset; i++) {
				
				mcb = cEngine.metabars[i];
				
				if(!rising) {
					// A high touching the falling SAR switches the output to the rising track on
					// the same bar.
					if(fallingSAR[i] <= mcb.getHigh()) {
						SAR[i] = risingSAR[i];
						rising = true;
					} else {
						SAR[i] = fallingSAR[i];
					}
				}
				else if(rising){
					// Equality counts as a cross, so a low exactly at the rising SAR flips to the
					// falling track.
					if (risingSAR[i] >= mcb.getLow()) {
						SAR[i] = fallingSAR[i];
						rising = false;
					} else {
						SAR[i] = risingSAR[i];
					}
				}
			}
		}
	}

	@Override
	public void mapValues() {

		if (ys != null) {

			final int startOffset = cEngine.startDrawIndex;
			final int endOffset = cEngine.endDrawIndex;

			int i = startOffset;
			while ((i < endOffset) && (i < ys.length)) {	            
				ys[i] = cSpace.mapToYAxis(SAR[i]);
				i++;
			}

		}
	}

	@Override
	public void checkLimits() {

		int i = cEngine.startDrawIndex;

		// Widens the chart's vertical range so every SAR in the draw window fits.
		while ((i < cEngine.endDrawIndex) && (i < SAR.length)) {
			cSpace.checkLimits(SAR[i]);
			i++;
		}

		super.performCalculations();
	}

	@Override
	public String getDescriptor() {
		return "Parabolic SAR(" + this.getStep() + ", " + this.getMaximum() + ")";
	}

	@Override
	public ChartIndicatorSettings getDefaultSettings(final Context context) {
		return new PSARIndicatorSettings(context);
	}

	@Override
	public void setSettings(final ChartIndicatorSettings params) {
		// Rejecting other settings types matters because getStep and getMaximum cast to
		// PSARIndicatorSettings.
		if (!(params instanceof PSARIndicatorSettings)) {
			throw new IllegalArgumentException("Invalid parameters for PSAAR indicator");
		}
		settings = params;
	}

	protected float getStep() {
		return ((PSARIndicatorSettings)settings).getStep();
	}

	protected float getMaximum() {
		return ((PSARIndicatorSettings)settings).getMaximum();
		
	}

	public String getName() {
		return "Parabolic SAR";
	}

	/**
	 * Settings class for the Parabolic SAR indicator.
	 */
	public static class PSARIndicatorSettings extends UpperChartIndicatorSettings {

		/**
		 * Create a new instance of the settings class.
		 * 
		 * @param context
		 *            the android context needed to access system resources
		 */
		public PSARIndicatorSettings(final Context context) {
			super(context, R.string.psarPref);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {

			// Both defaults are read as float dimension resources into one reused TypedValue. Each
			// must stay within 0.01 to 1.0; arguments are default, max, min.
			TypedValue outValue = new TypedValue();
			context.getResources().getValue(R.dimen.PSARStep, outValue, false);
			float step = outValue.getFloat();
			context.getResources().getValue(R.dimen.PSARMaximum, outValue, false);
			float maximum = outValue.getFloat();
			
			return new ChartParameter<?>[] { 
					new FloatChartParameter(context, this.getKeyPrefix(), R.string.stepParam, step, MAX_STEP, MIN_STEP),
					new FloatChartParameter(context, this.getKeyPrefix(), R.string.maximumParam, maximum, MAX_MAXIMUM, MIN_MAXIMUM) 
			};
		}

		/**
		 * Get the specified step for the calculation.
		 * 
		 * @return the step for the calculation
		 */
		public Float getStep() {
			// Index 0 is step and index 1 is maximum, matching the order built in
			// getDefaultChartParameters.
			return ((FloatChartParameter) parameters[0]).getValue();
		}
		
		/**
		 * Get the specified maximum for the calculation.
		 * 
		 * @return the maximum for the calculation
		 */
		public Float getMaximum() {
			return ((FloatChartParameter) parameters[1]).getValue();
		}
	}
}
