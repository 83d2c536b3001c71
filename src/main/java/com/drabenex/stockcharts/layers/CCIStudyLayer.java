/*
 * Computes the Commodity Channel Index for each bar up to the engine's calculation end and turns
 * it into pixel rows for a lower study panel. performCalculations fills cci and xs from the
 * engine's metabars. checkLimits then scans the drawn slice of cci to set lowerY and upperY and
 * snaps them to whole divisions. mapValues converts the drawn values to ys, so each later step
 * reads arrays the earlier one filled. The averaging period comes from a CCIIndicatorSettings
 * object, which setSettings insists on.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;
import android.util.FloatMath;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.LowerChartIndicatorSettings;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.util.MathUtil;

/**
 * Layer that implements the CCI indicator for the chart.
 * 
 */
public abstract class CCIStudyLayer extends AStudyLayer {
	
	/**
	 * CCI value per bar index, sized to the engine's endCalcIndex; every bar from 0 is computed,
	 * but only the drawn slice is scanned and mapped.
	 */
	protected float[] cci;
	/**
	 * Ring buffer of the last period typical prices, indexed by bar index modulo period; slot
	 * order does not matter because only sums over it are taken.
	 */
	protected float[] tps;
	//Private values
	private final static int MIN_PERIOD = 1;
	/**
	 * Bounds handed to the period parameter, so a configured period stays between 1 and 200.
	 */
	private final static int MAX_PERIOD = 200;

	protected int[] ys;
	protected int[] xs; 
	
	public CCIStudyLayer(ChartEngine settings, Context context) {
		super(settings, context);
	}
	
	public void performCalculations() {
		if (!cEngine.hasData()) {
			return;
		}
		int period = this.getPeriod();

		int start = cEngine.startCalcIndex - (period * 2);
		int s = cEngine.endCalcIndex;
		// Stop when there are fewer metabars than endCalcIndex, so the loop below never indexes
		// past the array.
		if (cEngine.metabars == null || cEngine.metabars.length == 0 || cEngine.metabars.length < s) {
			return;
		}
		
		// Arrays are reallocated only when the bar count changes; on reuse the loop overwrites
		// every slot from 0 to s-1.
		if (this.xs == null || this.xs.length != s) {
			this.ys = new int[s];
			this.xs = new int[s];
			this.cci = new float[s];
		}
		if (this.tps == null || this.tps.length!=period){
			this.tps = new float[period];
		}
		
		lowerY = Float.MAX_VALUE;
		upperY = -Float.MAX_VALUE;

		float lastSMA = 0; float meanDeviation;
		for (int i = 0 ; i<s; i++){
			MetaChartBar bar = cEngine.metabars[i];
			this.xs[i] = bar.getStartX();
			
			// The slot about to be overwritten; its old value is the typical price leaving the
			// window once i reaches period.
			int ri = i % period;
			float oldTp = this.tps[ri];
			this.tps[ri] = calcTypicalPrice(bar);
			
			lastSMA = calculateSMA (i , lastSMA, period, oldTp, this.tps[ri]);
			meanDeviation = calcMeanDeviation(lastSMA, i);
			if (meanDeviation!=0){
				// Example with period 3 and typical prices 10, 12, 14: SMA 12, mean deviation
				// (2+0+2)/3 ≈ 1.333, so CCI = (14-12)/(0.015×1.333) = 100.
				this.cci[i] = (this.tps[ri] - lastSMA)/ (0.015f*meanDeviation);
			}else{
				// A zero deviation, as when all buffered typical prices are equal, would divide by
				// zero, so CCI is set to 0.
				this.cci[i] = 0;
			}
		}
	}

	/**
	 * Rebuilds the range from the drawn CCI values only, then rounds it to axis divisions.
	 */
	public void checkLimits() {
		resetLimits();
		if (this.cci != null) {
			for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex && i < this.cci.length; i++) {
				checkLimits(this.cci[i]);
			}
		}
		calculateAxisLimits();
	}

	public void mapValues() {
		if (this.ys == null) {
			return;
		}
		for (int i = cEngine.startDrawIndex ; i < cEngine.endDrawIndex && i<this.ys.length; i++){
			this.ys[i] = mapToYAxis(cci[i]);
		}
	}
	
	/**
	 * Mean absolute distance of the buffered typical prices from SMA; last is the current bar
	 * index, so during the first period bars only the filled slots 0..last are averaged, and i
	 * ends as that count, at least 1.
	 */
	private float calcMeanDeviation (float SMA, int last){
		float acum = 0;
		int period = this.getPeriod();
		int i;
		for (i = 0; i< period && i<=last; i++){
			acum += Math.abs(this.tps[i]-SMA);
		}
		return (acum/i);
	}
	
	/**
	 * Keeps the SMA without rescanning the window: before period bars it extends the cumulative
	 * mean (bars 10 and 12 give (10×1+12)/2 = 11), afterwards it subtracts lastTP/period and adds
	 * actualTP/period to slide the window.
	 */
	private float calculateSMA (int actualIndex, float lastSMA, int period, float lastTP, float actualTP){
		return ((actualIndex<period)?((lastSMA*actualIndex+actualTP)/(actualIndex+1)):(lastSMA-lastTP/period+actualTP/period));
	}
	
	private float calcTypicalPrice (ChartBar bar){
		return ((bar.getLow()+bar.getHigh()+bar.getClose())/3);
	}
	
	/**
	 * Example: range -150..130 is 280, giving 3 lines of 100; lowerY snaps to -200, upperY to 100,
	 * which is below 130, so one more division makes it 200 and heightY 400.
	 */
	public void calculateAxisLimits() {
		float upperDiv, lowerDiv;
		yDiv = 100;
		numberOfHLines = (int) FloatMath.ceil((upperY - lowerY) / yDiv);
		
		// Redifine if greaters than 4
		if (numberOfHLines>4){
			yDiv = 200;
			numberOfHLines = (int) FloatMath.ceil((upperY - lowerY) / yDiv);
		}
		
		// Mayor than 5, we relocate values 
		if (numberOfHLines>5){
			numberOfHLines = 5;
			yDiv = MathUtil.roundUp((upperY - lowerY) / numberOfHLines);
			this.numberOfHLines = (int) FloatMath.ceil((upperY - lowerY) / yDiv);
		}
		
		lowerDiv = FloatMath.floor(lowerY / yDiv);
		lowerY = lowerDiv * yDiv;
		upperDiv = lowerDiv + numberOfHLines;
		
		float oldUpperY = upperY;
		upperY = upperDiv * yDiv;
		// If rounding left upperY below the old value, add one more division
		if (upperY < oldUpperY) {
			upperY += yDiv;
		}
		heightY = upperY - lowerY;
	}
	
	/**
	 * Deactivation drops the per-bar arrays; performCalculations reallocates them because xs is
	 * then null.
	 */
	public void setActive(boolean active){
		super.setActive(active);
		if (!active){
			this.xs = null;
			this.ys = null;
			this.cci = null;
		}
	}
	
	public String getDescriptor (){
		return "CCI("+this.getPeriod()+")";
	}
	
	public ChartIndicatorSettings getDefaultSettings(Context context) {
		return new CCIIndicatorSettings(context);
	}
	
	/**
	 * Other settings types are rejected because getPeriod casts settings to CCIIndicatorSettings.
	 */
	public void setSettings (ChartIndicatorSettings params) {
		if (!(params instanceof CCIIndicatorSettings)) {
			throw new IllegalArgumentException("Invalid parameters for CCI indicator");
		}
		this.settings = params;
	}
	
	protected int getPeriod(){
		return ((CCIIndicatorSettings)settings).getPeriod();
	}
	
	public String getName() {
		return "CCI";
	}
	
	public static class CCIIndicatorSettings extends LowerChartIndicatorSettings {
		
		public CCIIndicatorSettings (Context context){
			super(context,R.string.cciPref);
		}
		
		public Integer getPeriod (){
			return ((IntegerChartParameter)parameters[0]).getValue();
		}
		
		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context){
			// A single integer period whose default comes from resources, limited to
			// MIN_PERIOD..MAX_PERIOD; getPeriod reads it as parameter 0.
			return new ChartParameter[]{
					new IntegerChartParameter(context, this.getKeyPrefix(), R.string.periodParam, 
							context.getResources().getInteger(R.integer.CCIPeriod), CCIStudyLayer.MAX_PERIOD, CCIStudyLayer.MIN_PERIOD)
			};
		}

	}

}
