/*
 * Paints the RSI study in a lower panel: optional axis grid and labels through a StudyAxisPainter
 * fed with the layer's range and step, then the RSI line over the visible indices, then a legend.
 * Line and legend share one Paint, so the line colour is restored after the legend changes it.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.RSIIndexStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class RSIIndexStudyPainter extends RSIIndexStudyLayer implements ILowerPainter {

	private int color     = 0xFFFF79FF;
	private int textColor = ChartLayerManager.indicatorTextColor;
	
	private Paint paint;
	private StudyAxisPainter sap;
	private LinePainter linePainter;
	
	public RSIIndexStudyPainter(ChartEngine cSettings, Context context) {
		super(cSettings, context);
		sap = new StudyAxisPainter(cSettings);
		paint = new Paint();
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		linePainter = new LinePainter(paint);
	}

	@Override
	public void paintChart(Canvas c, boolean paintAxis) 
	{
		if (xs == null || cEngine == null)
		{
			return;
		}
		if (paintAxis)
		{
			sap.setParams(lowerY, upperY, heightY, yDiv);
			sap.paintChart(c);
		}
		
		// Skips the first period indices: with period 14 and startDrawIndex 5, drawing begins at
		// 14.
		int start  = Math.max(cEngine.startDrawIndex, this.getPeriod());
		// End is one past endDrawIndex but never past the array: endDrawIndex 99 with 100 values
		// gives 100.
		int finish = Math.min(xs.length, cEngine.endDrawIndex + 1);
		 
		// Needs at least two indices to draw a line.
		if ((finish - start) > 1)
		{
			linePainter.setValues(xs, ys, start, finish);
			linePainter.paintChart(c);
		}
		
		this.drawText(c, paint);
		// drawText leaves the text colour set, so the line colour is restored for the next frame.
		paint.setColor(color); 
	}
	
	/**
	 * Builds "Name(period)" in three pieces, the period in the line colour, each placed after the
	 * measured width of the previous one.
	 */
	private void drawText(Canvas c, Paint paint)
    {
    	paint.setStrokeWidth(0);
    	paint.setTextSize(textSize);
    	String text = this.getName() + "(";
    	float x = xPosition;
    	    	
    	paint.setColor(textColor);
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(color);
    	text = String.valueOf(this.getPeriod());
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(textColor);
    	text = ")";
    	c.drawText(text, x, yPosition, paint);
    	
    	text = this.getName() + "(" + this.getPeriod() + ")";
    	
    	this.drawRectangle(text, paint, c);    	
    }

	@Override
	public void setAxisColor(int axisNumberColor, int linesColor) {
		sap.setAxisColor(axisNumberColor, linesColor);
	}
	
	/**
	 * Updates both the legend colour and the Paint the LinePainter holds.
	 */
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}
}
