/*
 * Computes a stochastic oscillator with a raw %K, an optional slowed %K and a %D signal line, and
 * maps them onto a fixed 0 to 100 lower panel. performCalculations walks the metabars once,
 * keeping the last kPeriod highs and lows in ring buffers to find each bar's range. It then passes
 * %K through MathUtil.calculateSMA for slowing and again for %D. mapValues turns the drawn slowed
 * %K and %D into pixel rows. The three periods come from FullStochasticIndicatorSettings, whose
 * fast and slow subclasses reuse the same parameters under other preference keys.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.LowerChartIndicatorSettings;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.util.MathUtil;

public abstract class FullStochasticStudyLayer extends AStudyLayer {

	protected int[] xs;

	protected float[] fks;
	protected float[] fds;
	/**
	 * Slowed %K, which is the plotted line; when the slowing period is 1 it is the very same array
	 * as fks.
	 */
	protected float[] sfks;

	/**
	 * Pixel rows for the %K and %D lines.
	 */
	protected int[] ks;
	protected int[] ds;

	/**
	 * Ring buffers of the last kPeriod highs and lows, indexed by bar index modulo kPeriod.
	 */
	protected float[] highs;
	protected float[] lows;
	
	//Private values
	private static final int MIN_PERIOD = 1;
	private static final int MAX_PERIOD = 200;

	public FullStochasticStudyLayer(ChartEngine settings, Context context) {
		super(settings, context);
		// The axis is fixed at 0 to 100 in five divisions of 20.
		this.yDiv = 20;
		this.lowerY = 0;
		this.upperY = 100;

		this.heightY = 100;
	}

	public void performCalculations() {
		if (!cEngine.hasData()) {
			return;
		}
		
		int kPeriod = this.getKPeriod();
		int kmaPeriod = this.getKMAPeriod();
		int dmaPeriod = this.getDMAPeriod();

		int start = cEngine.startCalcIndex - (kPeriod * 2);

		int m = 0;
		if (cEngine.metabars!=null){
			m = cEngine.metabars.length;
		}
		// Clamp to the available metabars so the loop never reads past them; with no metabars s is
		// 0 and nothing is computed.
		int s = Math.max(0, Math.min(cEngine.endCalcIndex, m));

		if (this.ks == null || this.ks.length != s) {
			this.ks = new int[s];
			this.ds = new int[s];
			this.xs = new int[s];

			this.fks = new float[s];
			this.fds = new float[s];
			if (kmaPeriod >1){
				this.sfks = new float[s];
			}
		}
		
		// Without slowing, sfks aliases fks; otherwise it needs its own array, replaced if
		// missing, still aliased from an earlier run, or of the wrong length.
		if (kmaPeriod == 1){
			this.sfks = this.fks;
		} else if (this.sfks == null || this.sfks == this.fks || this.sfks.length != s){
			this.sfks = new float[s];
		}
		
		if (this.highs == null || this.highs.length!=kPeriod){
			this.highs = new float[kPeriod];
			this.lows = new float[kPeriod];
		}
		int i;
		// Reset the buffers each run so values from an earlier run do not enter the first windows.
		for (i = 0; i<kPeriod; i++){
			this.highs[i] = Float.MIN_VALUE; 
			this.lows[i] = Float.MAX_VALUE;
		}
		
		float lastk = 0, lastd = 0; float lowest, highest;
		
		for (i = 0 ; i<s; i++){
			MetaChartBar bar = cEngine.metabars[i];
			this.xs[i] = bar.getStartX();
			
			this.highs[i%kPeriod] = bar.getHigh();
			this.lows[i%kPeriod] = bar.getLow();
			
			// Each bar rescans all kPeriod slots, so the cost is kPeriod steps per bar.
			lowest = this.calcLowest(kPeriod);
			highest = this.calcHighest(kPeriod);
			// A close at the lowest low gives 0, which also covers a flat window where highest
			// equals lowest and the formula would divide by zero; lowest 10, highest 20 and close
			// 15 give 100×5/10 = 50.
			if (bar.getClose()==lowest){
				this.fks[i] = 0;
			}else{
				this.fks[i] = 100*((bar.getClose()-lowest)/(highest-lowest));
			}
			// At slowing period 1 no averaging is needed because sfks already is fks.
			if (kmaPeriod>1){
				this.sfks[i] = MathUtil.calculateSMA(i, lastk, kmaPeriod, fks);
				lastk = this.sfks[i];
			}
			// %D averages sfks, so sfks[i] must be written before this line.
			this.fds[i] = MathUtil.calculateSMA(i, lastd, dmaPeriod, this.sfks);
			lastd = this.fds[i];
		}		
	}

	public void mapValues() {
		if (this.ks == null) {
			return;
		}

		for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex && i<this.ks.length; i++) {
			this.ks[i] = mapToYAxis(this.sfks[i]);
			this.ds[i] = mapToYAxis(this.fds[i]);
		}
	}

	private float calcLowest (int kPeriod){
		int i;
		float l = Float.MAX_VALUE;
		for (i = 0; i<kPeriod; i++){
			if (this.lows[i]<l){
				l= this.lows[i];
			}
		}
		return l;
	}
	
	private float calcHighest (int kPeriod){
		int i;
		float h = Float.MIN_VALUE;
		for (i = 0; i<kPeriod; i++){
			if (this.highs[i]>h){
				h= this.highs[i];
			}
		}
		return h;
	}
	
	/**
	 * Deactivation drops the plotted arrays; with ks null the next calculation reallocates them.
	 */
	public void setActive(boolean active) {
		super.setActive(active);
		if (!active) {
			this.xs = null;
			this.ks = null;
			this.ds = null;
			this.fks = null;
			this.fds = null;
		}
	}
	
	public ChartIndicatorSettings getDefaultSettings(Context context) {
		return new FullStochasticIndicatorSettings(context);
	}
	
	/**
	 * Other settings types are rejected because the period getters cast settings to
	 * FullStochasticIndicatorSettings.
	 */
	public void setSettings(ChartIndicatorSettings params){
		if (!(params instanceof FullStochasticIndicatorSettings)){
			throw new IllegalArgumentException("Invalid parameters for full stochastic indicator");  
		}
		this.settings = params;
	}
	
	protected int getKPeriod(){
		return ((FullStochasticIndicatorSettings)settings).getKPeriod();
	}
	
	protected int getDMAPeriod(){
		return ((FullStochasticIndicatorSettings)settings).getDMAPeriod();
	}
	
	protected int getKMAPeriod(){
		return ((FullStochasticIndicatorSettings)settings).getKMAPeriod();
	}

	public String getDescriptor() {
		// Periods appear in the order %K lookback, %D averaging, slowing, e.g.
		// StochasticFull(14,3,3).
		return "StochasticFull("+this.getKPeriod()+","+this.getDMAPeriod()+","+this.getKMAPeriod()+")";
	}
	
	public String getName (){
		return "StochasticFull";
	}
	
	/**
	 * Settings for Full Stochastic indicator
	 *
	 */
	public static class FullStochasticIndicatorSettings extends LowerChartIndicatorSettings{
		
		public FullStochasticIndicatorSettings (Context context){
			super(context,R.string.fullStochPref);
		}
		
		/**
		 * Lets the fast and slow variants keep these parameters under their own preference
		 * resource.
		 */
		public FullStochasticIndicatorSettings(Context context, int resource){
			super(context, resource);
		}
		
		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context){
			// Three integer periods, each limited to MIN_PERIOD..MAX_PERIOD: index 0 is the %K
			// lookback, index 1 the %D averaging and index 2 the slowing; the getters below depend
			// on this order.
			return new ChartParameter[]{
					new IntegerChartParameter(context,this.getKeyPrefix(),R.string.kPeriodParam, 
							context.getResources().getInteger(R.integer.FULLSTOCHKPeriod), FullStochasticStudyLayer.MAX_PERIOD, FullStochasticStudyLayer.MIN_PERIOD),
					new IntegerChartParameter(context,this.getKeyPrefix(),R.string.dPeriodParam, 
							context.getResources().getInteger(R.integer.FULLSTOCHDMAPeriod), FullStochasticStudyLayer.MAX_PERIOD, FullStochasticStudyLayer.MIN_PERIOD),
					new IntegerChartParameter(context,this.getKeyPrefix(),R.string.slowingPeriodParam,
							context.getResources().getInteger(R.integer.FULLSTOCHKMAPeriod), FullStochasticStudyLayer.MAX_PERIOD, FullStochasticStudyLayer.MIN_PERIOD)
			};
		}
		
		public Integer getKPeriod(){
			return ((IntegerChartParameter)parameters[0]).getValue();
		}
		
		public Integer getDMAPeriod (){
			return ((IntegerChartParameter)parameters[1]).getValue();
		}
		
		public Integer getKMAPeriod (){
			return ((IntegerChartParameter)parameters[2]).getValue();
		}
		
	}
	
	/**
	 * Settings for Fast Stochastic indicator
	 *
	 */
	public static class FastStochasticIndicatorSettings extends FullStochasticIndicatorSettings{
		public FastStochasticIndicatorSettings(Context context){
			super(context, R.string.fastStochPref);
		}
	}
	
	/**
	 * Settings for Slow Stochastic indicator
	 *
	 */
	public static class SlowStochasticIndicatorSettings extends FullStochasticIndicatorSettings{
		public SlowStochasticIndicatorSettings(Context context){
			super(context, R.string.slowStochPref);
		}
	}
}
