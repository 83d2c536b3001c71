/*
 * Draws a moving-average line by handing the layer's computed xs and ys, with the engine's current
 * draw range, to one LinePainter created in the constructor. The values are passed again on each
 * paint, so the line uses the latest arrays and range.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.AMovingAverageChartLayer;

public abstract class AMovingAverageChartPainter extends AMovingAverageChartLayer 
{
	private LinePainter linePainter;
	
	public AMovingAverageChartPainter(ChartEngine cSettings, Context context)
	{
		super(cSettings, context);
		this.linePainter = new LinePainter();
	}

	public void paintChart(Canvas c, boolean paintAxis)
	{
		this.linePainter.setValues(this.xs, this.ys, this.cEngine.startDrawIndex, this.cEngine.endDrawIndex);
		this.linePainter.paintChart(c);
	}
}
