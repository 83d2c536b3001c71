/*
 * Paints the standard deviation study in a lower panel: optional axis grid from a
 * StudyAxisPainter, the line from startDrawIndex up to the layer's last index, then a legend. Line
 * and legend share one Paint, so the line colour is restored once the legend has drawn. There is
 * no null check here, so the layer must have computed xs, ys and last before painting.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.SDStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class SDStudyPainter extends SDStudyLayer implements ILowerPainter {
    
	private int color     = 0xFFFF00FF;
	private int textColor = ChartLayerManager.indicatorTextColor;

	private StudyAxisPainter sap;
	private LinePainter linePainter;
	private Paint paint;
	
	public SDStudyPainter(ChartEngine cSettings, Context context) {
		super(cSettings, context);
		sap = new StudyAxisPainter(cSettings);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		linePainter = new LinePainter(paint);
	}
    
	@Override
	public void paintChart(Canvas c, boolean paintAxis) 
	{
		if (paintAxis)
		{
			sap.setParams(lowerY, upperY, heightY, yDiv);
			sap.paintChart(c);
		} 
		// Draws only when at least two indices lie between startDrawIndex and last.
		if ((last - cEngine.startDrawIndex) > 1)
		{
			linePainter.setValues(xs, ys, cEngine.startDrawIndex, last);
			linePainter.paintChart(c);
		}
		
		this.drawText(c, paint);
		// The legend leaves the text colour set; this restores the line colour.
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
	 * Sets both the legend colour and the line Paint.
	 */
	public void setColor(int i)
	{
		color = i;
		paint.setColor(color);
	}
	
	/**
	 * Sets the inherited legend anchor and text size used by drawText.
	 */
	public void setTextProperties(float xPosition, float yPosition, float textSize)
	{
		this.xPosition = xPosition;
		this.yPosition = yPosition;
		this.textSize = textSize;
	}
}
