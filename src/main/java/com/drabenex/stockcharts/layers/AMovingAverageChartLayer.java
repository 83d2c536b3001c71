package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.stockcharts.core.ChartEngine;

/**
 * Base for moving-average overlays. fys holds the raw averages and ys holds their mapped screen Y
 * values.
 */
public abstract class AMovingAverageChartLayer extends AChartLayer
{
	protected int[] xs;
	protected int[] ys;
	protected float[] fys;

	public AMovingAverageChartLayer(ChartEngine settings, Context context)
	{
		
		super(settings, context);
	}
	

	/**
	 * Performs the calculations needed to plot the moving average, those depend on the indicator to implement
	 * by overriding the calculateMA and getPeriod methods
	 */
	@Override
	public void performCalculations()
	{
		if (!cEngine.hasData())
			return;
		if (cEngine.endCalcIndex <= 0)
			return;
		
		float last = 0;
		int s = cEngine.endCalcIndex; 
		
		if (s != 0)
		{
			// Arrays have s-1 entries because bar 0 only seeds `last`; entry i-1 belongs to bar i.
			// They are reallocated only when the size changes.
			if (xs == null || xs.length != (s-1))
			{
				xs = new int[s - 1];
				ys = new int[s - 1];
				fys = new float[s - 1];
			}
			
			if (cEngine.metabars != null && cEngine.metabars.length != 0)
			{
				last = cEngine.metabars[0].getClose();
				// Never read past the available metabars.
				s = Math.min(s, cEngine.metabars.length);
				
				for (int i = 1; i < s; i++)
				{
					xs[i - 1] = cEngine.metabars[i].getStartX();
					// Each average is computed from the previous one, so bars before
					// startCalcIndex are still calculated but do not widen the Y range.
					last =calculateMA(i, last); 
					if (i >= cEngine.startCalcIndex)
						cSpace.checkLimits(last);
					fys[i - 1] = last;
				}
			}

		}
	}
	
	/**
	 * Check if there any value out of the screen array limits
	 */
	@Override
	public void checkLimits()
	{
		int s =  cEngine.endDrawIndex; 
		
		if (fys != null)
		{
			for (int i = cEngine.startDrawIndex; i < s; i++)
			{
				// The draw range can exceed the computed arrays; stop at their end.
				if (i >= fys.length)
					break;
				cSpace.checkLimits(fys[i]);
			}
		}
	}
	
	/**
	 * Maps the array values to real Y coordinates
	 */
	@Override
	public void mapValues()
	{
		int s =  cEngine.endDrawIndex ; 
		
		if (fys != null)
		{
			for (int i = cEngine.startDrawIndex; i < s; i++)
			{
				if (i >= fys.length)
					break;
				ys[i] = cSpace.mapToYAxis(fys[i]);
			}
		}
	}
	
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		if (!active)
		{
			// Arrays are freed while inactive; the next performCalculations reallocates them.
			xs = null;
			ys = null;
			fys = null;
		}
	}
	
	/**
	 * startIndex is the bar index; last is the average for the bar before it.
	 */
	protected abstract float calculateMA(int startIndex, float last);
	protected abstract int getPeriod();
}
