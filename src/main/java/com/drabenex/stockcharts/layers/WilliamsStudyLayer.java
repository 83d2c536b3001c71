/*
 * Computes Williams %R for every loaded bar and maps it to screen rows for drawing.
 * performCalculations keeps the highs and lows of the last period bars in two ring buffers, scans
 * them for the extremes and stores the oscillator in fys. mapValues later converts the visible
 * part of fys into ys. Deactivation drops the drawing arrays so they are rebuilt on the next
 * calculation.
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

public abstract class WilliamsStudyLayer extends AStudyLayer {

	private static final int MIN_PERIOD = 1;
	private static final int MAX_PERIOD = 200;
	
	private float[] fys;

	protected int[] xs;
	protected int[] ys;
	
	private float[] highs;
	private float[] lows;
	
	public WilliamsStudyLayer(ChartEngine settings, Context context) 
	{
		super(settings, context);
	}

    public void performCalculations() 
    {
    	int period = getPeriod();
    	
    	// A non-positive period skips the calculation, which also keeps the i % period indexing
    	// below from dividing by zero.
    	if (this.cEngine.hasData() && period > 0)
    	{    			
    		int start = this.cEngine.startCalcIndex - period * 2;
    		int s = this.cEngine.endCalcIndex;
    		
    		if (cEngine.metabars == null || cEngine.metabars.length == 0 || cEngine.metabars.length < s)
    			return;
    		
        	// Allocate arrays
    		
    		if(this.ys == null || this.ys.length != s)
    		{
    			this.ys = new int[s]; 
    			this.xs = new int[s]; 

    			this.fys = new float[s];	    			
    		}
    		
    		if(this.highs == null || this.highs.length != period)
    		{
    			this.highs = new float[period]; 
    			this.lows = new float[period]; 
    		}
    		
    		// The buffers are reallocated only when the period changes, so they are reset on every
    		// call. Unfilled slots hold extreme values that the min and max scans pass over, so
    		// the first bars use only the bars seen so far.
    		for (int i = 0; i < period; i++)
    		{
    			highs[i] = Float.MIN_VALUE;
    			lows[i] = Float.MAX_VALUE;
    		}
    		
    		for (int i = 0;  i < s; i++)
    		{
    			 MetaChartBar bar = cEngine.metabars[i];
    			 
    			 this.xs[i] = bar.getStartX();
    			 // Index i % period overwrites the oldest slot, so the buffers always hold the
    			 // last period bars. With period 3, bar 5 replaces bar 2 in slot 2.
    			 highs[i % period] = bar.getHigh();
    			 lows[i % period] = bar.getLow();
    			 
    			float lowest = calcLowest(period); 
    			float highest = calcHighest(period);
    			
    			// A flat window would divide by zero, so it gets 0. Otherwise the result runs from
    			// 0 at the window high to -100 at the window low. Highest 12, lowest 8 and close
    			// 11 give (1 / 4) * -100 = -25.
    			if (highest == lowest)
    				fys[i] = 0;
    			else
    				fys[i] = ((highest - bar.getClose())/(highest - lowest)) * (-100);
    		}
    	}
	}
    
	@Override
	public void mapValues() 
	{
		if(fys != null)
		{
			for(int i = cEngine.startDrawIndex; i < this.cEngine.endDrawIndex && i < fys.length; i++)
				ys[i] = mapToYAxis(fys[i]);
		}
	}
	
	/**
	 * Both scans read the whole buffer, so each bar costs time proportional to period.
	 */
	private float calcLowest(int period) 
	{
		float l = Float.MAX_VALUE;

		for (int i = 0; i < period; i++)
		{
			if (lows[i] < l)
				l = lows[i];
		}

		return l;
	}
	
	private float calcHighest(int period) 
	{
		float h = Float.MIN_VALUE;

		for (int i = 0; i < period; i++)
		{
			if (highs[i] > h)
				h = highs[i];
		}

		return h;
	}

	public void setActive(boolean active) 
	{
		super.setActive(active);

		if(!active)
		{
			this.xs = null;
			this.ys = null;
			this.fys = null;
		}
	}

    public String getDescriptor() 
    {
    	return "Williams %R(" + this.getPeriod() + ")";
    }

	@Override
	public ChartIndicatorSettings getDefaultSettings(Context context) 
	{
		return new WilliamsIndicatorSettings(context);
	}

	@Override
	public void setSettings(ChartIndicatorSettings params) 
	{
		if(!(params instanceof WilliamsIndicatorSettings))
			throw new IllegalArgumentException("Invalid parameters for CCI indicator");

		this.settings = params;
	}	
	
	protected int getPeriod() 
	{
        return ((WilliamsIndicatorSettings) settings).getPeriod();
	}

	public String getName()
	{
		return "Williams %R";
	}
	
	public static class WilliamsIndicatorSettings extends LowerChartIndicatorSettings
	{
		public WilliamsIndicatorSettings(Context context)
		{
			super(context, R.string.williamsPref);
		}

		public Integer getPeriod()
		{
			return ((IntegerChartParameter) this.parameters[0]).getValue();
		}
		
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) 
		{
			return new ChartParameter[]
			{
					new IntegerChartParameter(context, this.getKeyPrefix(), R.string.periodParam, Integer.valueOf(context.getResources().getInteger(R.integer.WILLIAMSPeriod)), MAX_PERIOD, MIN_PERIOD)
			};
		}
	}
}
