/*
 * Base for lower study panels that keep their own vertical range. Subclasses widen lowerY and
 * upperY through resetLimits and checkLimits. performCalculations then snaps that range onto a
 * rounded grid, and mapToYAxis turns values into panel pixels.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;
import android.util.FloatMath;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.painters.ILowerPainter;
import com.drabenex.stockcharts.util.MathUtil;

public abstract class AStudyLayer extends AChartLayer implements ILowerPainter
{
	protected float yDiv;
	protected float upperY;
	protected float lowerY;
	protected float heightY;

	protected int numberOfHLines = 5;

	public AStudyLayer(ChartEngine cSettings, Context context)
	{
		super(cSettings, context);
	}

	@Override
	public void performCalculations()
	{
		float lY = lowerY;
		float uY = upperY;
		float newLowerY = Float.MIN_VALUE;
		float newUpperY = Float.MAX_VALUE;
		
		this.numberOfHLines = 4;
		yDiv = 0;
		
		// Reduce the number of lines until the rounded grid fits the current range
		while (newUpperY > uY + yDiv)
		{

			numberOfHLines--;
			// If roundUp turns 3..47 over three lines into a step of 20, the lower edge becomes 0
			// and the upper edge 60, and the loop ends because 60 is not above 67.
			yDiv = MathUtil.roundUp((uY - lY) / numberOfHLines);
			// A flat range would give a zero step, so the step becomes 1.
			if (lY == uY)
				yDiv = 1;
			newLowerY = yDiv * FloatMath.floor(lY / yDiv);
			newUpperY = newLowerY + numberOfHLines * yDiv;
		}
		lowerY = newLowerY;
		upperY = newUpperY;
		// The snapped top can still fall below the data top; one extra step covers it.
		if (upperY < uY)
			upperY += yDiv;
		heightY = upperY - lowerY;
	}
	
	public int mapToYAxis(float y)
	{
		// lowerY maps to 2 px above the panel bottom and upperY to 8 px below its top.
		return (int) (cSpace.getStudyHeight() - 2 - ((y - lowerY) / heightY * (cSpace
				.getStudyHeight() - 10)));
	}

	public int getYValue(float y)
	{
		return (int) (y / heightY *  cSpace.getStudyHeight());
	}
	
	protected void checkLimits(float val) 
	{
		if (val < lowerY)
			lowerY = val;
		if (val > (upperY))
			upperY = val;
	}
	
	protected void resetLimits() 
	{
		lowerY = Float.MAX_VALUE;
		upperY = -Float.MAX_VALUE;
	}
}
