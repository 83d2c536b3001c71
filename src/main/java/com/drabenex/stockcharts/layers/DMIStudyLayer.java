/*
 * Computes the Directional Movement Index lines (+DI, -DI and ADX) from the engine's metabars for
 * a lower study panel. performCalculations derives directional moves and true range from each pair
 * of adjacent bars. It then chains Wilder smoothing, the directional indicators, DX and ADX, each
 * step returning a new array that replaces a field. checkLimits scans the drawn ADX and DI values
 * for the axis range, and mapValues turns them into three pixel series. The period, read through
 * DMIIndicatorSettings, drives every smoothing step, and the start field links the calculation
 * loop to the ADX warm-up.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.LowerChartIndicatorSettings;
import com.drabenex.stockcharts.core.MetaChartBar;

public abstract class DMIStudyLayer extends AStudyLayer {

	protected int[] xs;
	protected int ys[];
	protected int ysMinus[];
	protected int ysPlus[];

	/**
	 * Raw per-bar moves and true range; slot i-1 holds the move from bar i-1 to bar i.
	 */
	private float dmPlus[];
	private float dmMinus[];
	private float tr[];
	private float tr14[];
	private float dmPlus14[];
	private float dmMinus14[];
	private float diPlus14[];
	private float diMinus14[];
	private float dx[];
	private float ADXs[];

	private static final int MIN_PERIOD = 1;
	private static final int MAX_PERIOD = 200;

	/**
	 * First bar of the calculation window, never below 0; set by performCalculations and read by
	 * calculateAverageDirectionalIndex.
	 */
	private int start;
	

	public DMIStudyLayer(ChartEngine cSettings, Context context) {
		super(cSettings, context);
	}
	
	public void performCalculations (){
		if (!cEngine.hasData()) {
			return;
		}

		int period = this.getPeriod();

		// Begin two periods before the first bar to calculate so the smoothing has history to warm
		// up.
		start = cEngine.startCalcIndex - (period * 2);
		if (start < 0) {
			start = 0;
		}

		int s = cEngine.endCalcIndex;
		if (this.xs == null || this.xs.length != s) {
			this.ys = new int[s];
			this.xs = new int[s];
			this.ysMinus = new int[s];
			this.ysPlus = new int[s];
			this.dmPlus = new float[s];
			this.dmMinus = new float[s];
			this.tr = new float[s];
			this.tr14 = new float[s];
			this.dmPlus14 = new float[s];
			this.dmMinus14 = new float[s];
			this.diPlus14 = new float[s];
			this.diMinus14 = new float[s];
			this.dx = new float[s];
			this.ADXs = new float[s];

		}

		lowerY = Float.MAX_VALUE;
		upperY = Float.MIN_VALUE;

		if (cEngine.metabars == null || cEngine.metabars.length == 0
				|| cEngine.metabars.length < s) {
			return;
		}
		MetaChartBar prevBar = cEngine.metabars[start];
		MetaChartBar cBar;
			
		// Bar start serves only as prevBar, so the first move written is into slot start; slots
		// below it are not written here.
		for (int i = start + 1; i < s; i++) {
			cBar = cEngine.metabars[i];
			this.dmPlus[i-1] = calculateDMPlus(cBar, prevBar);
			this.dmMinus[i-1] = calculateDMMinus(cBar, prevBar);
			this.tr[i-1] = calculateTrueRange(cBar, prevBar);
			this.xs[i] = cBar.getStartX();

			prevBar = cBar;
		}

		// Order matters: DI needs the smoothed moves and true range, DX needs both DI series, and
		// ADX needs DX.
		this.tr14 = wilderSmoothing14(tr);
		this.dmPlus14 = wilderSmoothing14(dmPlus);
		this.dmMinus14 = wilderSmoothing14(dmMinus);
		this.diPlus14 = calculateDirectionalIndicator14(dmPlus14, tr14);
		this.diMinus14 = calculateDirectionalIndicator14(dmMinus14, tr14);
		this.dx = calculateDirectionalMovementIndex(diPlus14, diMinus14);
		this.ADXs = calculateAverageDirectionalIndex(dx);
		// AVERAGE DIRECTIONAL INDEX (ADX)
	}

	/**
	 * Builds ADX in phases by index. Before period it is the running mean of DX. From period to
	 * 2×period-1 it depends on startCalcIndex and start: a raw sum, a sum divided by i, or a sum
	 * of dx[i]/(i+1). At exactly 2×period it is the mean of dx[period..2×period-1]; with period
	 * 14, the sum of dx[14..27] over 14. After that each value is Wilder's average
	 * (previous×(period-1)+dx)/period.
	 */
	private float[] calculateAverageDirectionalIndex(float[] dx) {
		float acum = 0;
		float acum1 = 0;
		float acum2 = 0;
		float[] ans = new float[dx.length];
		int period = this.getPeriod();

		for (int i = 0; i < dx.length; i++) {
			if (i < (period)) {
				acum += dx[i];
				ans[i] = acum / (i + 1);
			} else if ((i >= (period))
					&& (i < ((period) * 2))
					&& (cEngine.startCalcIndex != 0)) {
				acum1 += dx[i];
				if (start != 0) {
					ans[i] = acum1;
				} else {
					ans[i] = acum1 / i;
				}
			} else if (i >= period
					&& i < (period) * 2
					&& cEngine.startCalcIndex == 0) {
				acum2 += dx[i] / (i + 1);
				acum1 += dx[i];
				ans[i] = acum2;
			} else if (i == (period) * 2) {
				ans[i] = acum1 / period;
			} else if (i > period * 2) {
				ans[i] = ((ans[i - 1] * (period - 1)) + dx[i]) / period;
			}
		}
		return ans;
	}

	/**
	 * DX = |DI+ − DI-| / (DI+ + DI-) × 100, so 30 and 10 give 50; left at 0 where both are 0.
	 */
	private float[] calculateDirectionalMovementIndex(float[] diPlus14,
			float[] diMinus14) {
		float ans[] = new float[diPlus14.length];
		for (int i = 0; i < diPlus14.length; i++) {
			if ((diPlus14[i] + diMinus14[i]) != 0)
				ans[i] = Math.abs((diPlus14[i] - diMinus14[i])
						/ (diPlus14[i] + diMinus14[i]))
						* 100;
		}

		return ans;
	}

	/**
	 * DI is the smoothed move as a percentage of the smoothed true range, left at 0 where that
	 * range is 0 to avoid dividing by zero.
	 */
	private float[] calculateDirectionalIndicator14(float[] dmx14, float[] tr14) {
		float ans[] = new float[dmx14.length];
		for (int i = 0; i < dmx14.length; i++) {
			if (tr14[i] != 0) {
				ans[i] = (dmx14[i] / tr14[i]) * 100;
			}
		}
		return ans;
	}

	/**
	 * Slots below period stay 0, slot period takes the sum of the first period inputs, and later
	 * slots decay the previous total by 1/period and add the new input; with period 3 and inputs
	 * 1,2,3,4,5 this gives 0,0,0,6,9.
	 */
	private float[] wilderSmoothing14(float[] array) {
		float[] ans = new float[array.length];
		float acum = 0;
		final int period = this.getPeriod();

		for (int i = 0; i < array.length; i++) {
			if (i < period) {
				acum += array[i];
			} else if (i == period) {
				ans[i] = acum;
			} else if (i > period) {
				ans[i] = ans[i - 1] - (ans[i - 1] / period) + array[i];
			}
		}
		return ans;
	}

	/*
	 * Calculate the True Range
	 */
	private float calculateTrueRange(ChartBar cBar, ChartBar lBar) {
		// Largest of the bar's own span and its distances from the previous close, so gaps count;
		// high 12, low 9 and previous close 13 give max(3,1,4) = 4.
		float value1, value2, value3, temp;

		value1 = cBar.getHigh() - cBar.getLow();
		value2 = Math.abs(cBar.getHigh() - lBar.getClose());
		value3 = Math.abs(cBar.getLow() - lBar.getClose());

		temp = Math.max(value1, value2);
		temp = Math.max(temp, value3);

		return temp;
	}

	/*
	 * Calculate the Move Plus
	 */
	private float calculateDMPlus(ChartBar cBar, ChartBar lBar) {
		// The upward move counts only when positive and larger than the downward move; high 12 vs
		// 10 and low 9 vs 10 give up 2, down 1, so +DM is 2.
		float condition = cBar.getHigh() - lBar.getHigh();
		float ans = 0;

		if ((condition > (lBar.getLow() - cBar.getLow())) && (condition > 0)) {
			ans = condition;
		}
		return ans;
	}

	/*
	 * Calculate the Move Minus
	 */
	private float calculateDMMinus(ChartBar cBar, ChartBar lBar) {
		// Mirror of calculateDMPlus: the downward move counts only when positive and larger than
		// the upward move, otherwise 0.
		float condition = lBar.getLow() - cBar.getLow();
		float ans = 0;

		if ((condition > (cBar.getHigh() - lBar.getHigh())) && (condition > 0)) {
			ans = condition;
		}
		return ans;
	}

	/**
	 * Deactivation releases the plotted series; performCalculations reallocates them because xs is
	 * then null.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		if (!active) {
			this.xs = null;
			this.ys = null;
			this.diMinus14 = null;
			this.diPlus14 = null;
			this.ADXs = null;
		}
	}

	public void checkLimits() {
		if (cEngine.metabars == null || cEngine.metabars.length == 0) {
			return;
		}
		resetLimits();
		// All three plotted lines widen the same range so they share one axis.
		for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex && i < this.ADXs.length; i++) {
			checkLimits(this.ADXs[i]);
			checkLimits(this.diMinus14[i]);
			checkLimits(this.diPlus14[i]);
		}
		super.performCalculations();
	}

	public void mapValues() {
		if (this.ys == null) {
			return;
		}
		// Each drawn bar gets three pixel rows: ADX into ys, -DI into ysMinus and +DI into ysPlus.
		for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex
				&& i < this.ys.length; i++) {
			this.ys[i] = mapToYAxis(this.ADXs[i]);
			this.ysMinus[i] = mapToYAxis(this.diMinus14[i]);
			this.ysPlus[i] = mapToYAxis(this.diPlus14[i]);
		}
	}
	
	public ChartIndicatorSettings getDefaultSettings(Context context) {
		return new DMIIndicatorSettings(context);
	}
	
	/**
	 * Other settings types are rejected because getPeriod casts settings to DMIIndicatorSettings.
	 */
	public void setSettings(ChartIndicatorSettings params){
		if (!(params instanceof DMIIndicatorSettings)){
			throw new IllegalArgumentException("Invalid parameters for DMI indicator");
		}
		this.settings = params;
	}
	
	public String getDescriptor (){
		return "DMI("+this.getPeriod()+")";
	}
	
	public String getName (){
		return "DMI";
	}
	
	public int getPeriod(){
		return ((DMIIndicatorSettings)settings).getPeriod();
	}
	
	public static class DMIIndicatorSettings extends LowerChartIndicatorSettings{
		
		public DMIIndicatorSettings (Context context){
			super(context,R.string.dmiPref);
		}
		
		public Integer getPeriod (){
			return ((IntegerChartParameter)parameters[0]).getValue();
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context){
			// One integer period limited to MIN_PERIOD..MAX_PERIOD, defaulting to a resource
			// value; getPeriod reads it as parameter 0.
			return new ChartParameter[]{
					new IntegerChartParameter(context, this.getKeyPrefix(), R.string.periodParam, 
							context.getResources().getInteger(R.integer.DMIPeriod), DMIStudyLayer.MAX_PERIOD, DMIStudyLayer.MIN_PERIOD)
			};
		}
		
	}

}
