/*
 * Computes the Ultimate Oscillator for the loaded bars and keeps its values and screen coordinates
 * for drawing. performCalculations reads the three periods from the settings and fills per-bar
 * buying pressure and true range. calculateAverages then builds three windowed ratios from them,
 * and calculateUltimateOscillators blends those ratios into UOs. checkLimits gathers the vertical
 * range from the visible UOs, and mapValues turns them into pixel ys, so both need
 * performCalculations to have run first. Settings are stored only after additionalValidations
 * confirms the three periods strictly increase.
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

public abstract class UltimateOscillatorStudyLayer extends AStudyLayer {

	private static final int MIN_PERIOD = 1;
	private static final int MAX_PERIOD = 200;

	private float[] UOs;
	private float[] bp;
	private float[] tr;
	private float[] avg7;
	private float[] avg14;
	private float[] avg28;

	protected int period1;
	protected int period2;
	protected int period3;

	protected int[] xs;
	protected int[] ys;

	public UltimateOscillatorStudyLayer(ChartEngine cSettings, Context context)
	{
		super(cSettings, context);
	}

    public void performCalculations()
	{
		this.period1 = getPeriod1();
		this.period2 = getPeriod2();
		this.period3 = getPeriod3();
		
		if(cEngine.hasData())
		{
			int start = cEngine.startCalcIndex;
			int s = cEngine.endCalcIndex;
			
			// Stops when there are fewer metabars than endCalcIndex, because the loop below reads
			// metabars up to index s - 1.
			if (cEngine.metabars == null || cEngine.metabars.length == 0  || cEngine.metabars.length < s)
				return;
			
			// Allocate arrays
			
			if(xs == null || xs.length != s)
			{
				// Arrays are reused while the bar count stays the same. They are all reallocated
				// together when xs is null, so nulling xs in setActive is enough to force a fresh
				// set.
				ys = new int[s]; 
				xs = new int[s]; 

				bp = new float[s];
				tr = new float[s];
				
				avg7 = new float[s];
				avg14 = new float[s];
				avg28 = new float[s];
				UOs = new float[s];
			}
			
			// Init variables
			this.lowerY = Float.MAX_VALUE;
			this.upperY = Float.MIN_VALUE;
			
			//Calculate ouputs		
			if (cEngine.metabars == null || cEngine.metabars.length == 0)
				return;
			
			MetaChartBar previous = cEngine.metabars[0];

			// Each pass pairs bar i with bar i - 1. The values for bar i go to index i - 1 of bp
			// and tr, but its x goes to xs[i].
			for(int i = 1; i < s; i++)
			{
				MetaChartBar current = cEngine.metabars[i];

				//Calculate buying pressure for the period
				bp[i - 1] = calculateBuyingPressure(current, previous);

				//Calculate true range for the period
				tr[i - 1] = calculateTrueRange(current, previous);
				
				//Calculate the X for the current period
				xs[i] = current.getStartX();

				previous = current;
			}
			
			// Averages must be filled before the blend, because calculateUltimateOscillators reads
			// avg7, avg14 and avg28 directly.
			calculateAverages();
			calculateUltimateOscillators();
		}
	}

	private void calculateUltimateOscillators()
	{
		// Weights the short, medium and long ratios 4:2:1 and scales the result to 0..100. With
		// ratios 0.6, 0.5 and 0.4 the result is (2.4 + 1.0 + 0.4) * 100 / 7 ≈ 54.29.
		for (int i = 0; i < avg7.length; i++)
			UOs[i] = (100 * (4.0f * avg7[i] + 2.0f * avg14[i] + avg28[i]))/7.0f;
	}

	/**
	 * Running sums over the last period1, period2 and period3 entries give, at each index, sum(bp)
	 * / sum(tr) for each window. Before a window is full it averages over the i + 1 entries seen
	 * so far. A zero true-range sum gives NaN or Infinity by float division.
	 */
	private void calculateAverages()
	{
		float avg7bpAcum = 0;
		float avg7trAcum = 0;
		float avg14bpAcum = 0;
		float avg14trAcum = 0;
		float avg28bpAcum = 0;
		float avg28trAcum = 0;

		for (int i = 0; i < bp.length; i++)
		{
			avg7bpAcum += bp[i];
			avg7trAcum += tr[i];
			avg14bpAcum += bp[i];
			avg14trAcum += tr[i];
			avg28bpAcum += bp[i];
			avg28trAcum += tr[i];

			avg7[i] = avg7bpAcum / avg7trAcum;
			avg14[i] = avg14bpAcum / avg14trAcum;
			avg28[i] = avg28bpAcum / avg28trAcum;

			// Drops the oldest entry right after the full window is used, so the next addition
			// keeps the window size. With period1 = 7, index 6 averages entries 0..6, then entry 0
			// is removed and index 7 averages entries 1..7.
			if (((i+1) >= period1))
			{
				avg7bpAcum -= bp[i+1-period1];
				avg7trAcum -= tr[i+1-period1];
			}

			if (((i+1) >= period2))
			{
				avg14bpAcum -= bp[i+1-period2];
				avg14trAcum -= tr[i+1-period2];
			}

			if (((i+1) >= period3))
			{
				avg28bpAcum -= bp[i+1-period3];
				avg28trAcum -= tr[i+1-period3];
			}
			
		}
	}

	@Override
	public void setActive(boolean active) 
	{
		super.setActive(active);

		// Releasing xs, ys and UOs frees memory while the layer is hidden and makes the next
		// performCalculations allocate new arrays.
		if(!active)
		{
			this.xs = null;
			this.ys = null;
			this.UOs = null;
		}
	}
	
	public void checkLimits()
	{
		if (cEngine.metabars == null || cEngine.metabars.length == 0 || this.UOs == null)
			return;

		// Limits are rebuilt only from the bars currently on screen, so scrolling changes the
		// vertical scale. The base performCalculations runs after they are collected.
		this.resetLimits();

		for (int i = this.cEngine.startDrawIndex; i < this.cEngine.endDrawIndex && i < this.UOs.length; i ++)
			this.checkLimits(this.UOs[i]);

		super.performCalculations();

	}

	/**
	 * Converts the visible oscillator values to pixel rows and leaves entries outside the draw
	 * range untouched.
	 */
	@Override
	public void mapValues()
	{
		if(ys != null)
		{
			for(int i = this.cEngine.startDrawIndex; i < this.cEngine.endDrawIndex && i < ys.length; i++)
				ys[i] = mapToYAxis(UOs[i]);
		}
	}
	
	/**
	 * Buying pressure is the close minus the lower of this bar's low and the previous close. Close
	 * 10, low 9 and previous close 9.5 give 1.0.
	 */
	private float calculateBuyingPressure(ChartBar bar, ChartBar prevBar)
	{				        
		return (bar.getClose() - Math.min(bar.getLow(), prevBar.getClose()));
	}
	
	/**
	 * True range runs from the higher of high and previous close down to the lower of low and
	 * previous close. High 11, low 9 and previous close 9.5 give 2.0.
	 */
	private float calculateTrueRange(ChartBar bar, ChartBar prevBar)
	{
		return Math.max(bar.getHigh(), prevBar.getClose()) - Math.min(bar.getLow(), prevBar.getClose());		
	}
	
	/**
	 * Periods must be strictly increasing. 7, 14, 28 passes, while 14, 14, 28 throws with a
	 * localized message.
	 */
	private void additionalValidations(int period1, int period2, int period3)
	{
		if(   period1 >= period2
		   || period1 >= period3
		   || period2 >= period3) 
		{
			throw new IllegalArgumentException(getContext().getString(R.string.UOError));
		}
	}

	@Override
	public String getDescriptor() 
	{
		return "Ultimate Oscillator(" + this.period1 + ", " + this.period2 + ", " + this.period3 + ")"; 
	}

	@Override
	public ChartIndicatorSettings getDefaultSettings(Context context)
	{
		return new UOIndicatorSettings(context);
	}

	@Override
	public void setSettings(ChartIndicatorSettings params)
	{
		if(!(params instanceof UOIndicatorSettings))
			throw new IllegalArgumentException("Invalid parameters for UO indicator");

		UOIndicatorSettings uoParams = (UOIndicatorSettings) params;
		// Validation happens before assignment, so a rejected settings object leaves the previous
		// settings in place.
		this.additionalValidations(uoParams.getPeriod1(), uoParams.getPeriod2(), uoParams.getPeriod3());
		
		this.settings = params;
	}

	protected int getPeriod1() 
	{
        return ((UOIndicatorSettings) settings).getPeriod1();
	}  
	
	protected int getPeriod2() 
	{
        return ((UOIndicatorSettings) settings).getPeriod2();
	}
	
	protected int getPeriod3()
	{
        return ((UOIndicatorSettings) settings).getPeriod3();
	}

	public String getName()
	{
		return "Ultimate Oscillator";
	}
	
	/**
	 * Holds three integer parameters, each limited to MIN_PERIOD..MAX_PERIOD with defaults from
	 * integer resources. The getters read positions 0, 1 and 2, which match the order built in
	 * getDefaultChartParameters.
	 */
	public static class UOIndicatorSettings extends LowerChartIndicatorSettings
	{
		public UOIndicatorSettings(Context context)
		{
			super(context, R.string.uoPref);
		}

		protected ChartParameter<?>[] getDefaultChartParameters(Context context) 
		{
			return new ChartParameter[]
			{
					new IntegerChartParameter(context, R.string.UOPeriod1Param, Integer.valueOf(context.getResources().getInteger(R.integer.UOPeriod1)), MAX_PERIOD, MIN_PERIOD),
					new IntegerChartParameter(context, R.string.UOPeriod2Param, Integer.valueOf(context.getResources().getInteger(R.integer.UOPeriod2)), MAX_PERIOD, MIN_PERIOD),
					new IntegerChartParameter(context, R.string.UOPeriod3Param, Integer.valueOf(context.getResources().getInteger(R.integer.UOPeriod3)), MAX_PERIOD, MIN_PERIOD)
			};
		}

		public Integer getPeriod1()
		{
			return ((IntegerChartParameter) this.parameters[0]).getValue();
		}
		
		public Integer getPeriod2()
		{
			return ((IntegerChartParameter) this.parameters[1]).getValue();
		}
		
		public Integer getPeriod3()
		{
			return ((IntegerChartParameter) this.parameters[2]).getValue();
		}
	}
}
