/*
 * Paints the Ultimate Oscillator in a lower panel: optional axis grid from a StudyAxisPainter, the
 * line over the engine's visible indices, then a legend listing its three periods. The line and
 * legend share one Paint, so the line colour is restored once the legend has drawn. The range goes
 * to LinePainter unclamped, and there is no null check, so xs and ys must exist and cover
 * endDrawIndex before painting.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.UltimateOscillatorStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class UltimateOscillatorStudyPainter extends UltimateOscillatorStudyLayer
		implements ILowerPainter {

	private int color = 0xFFFF79FF;
	private int textColor = ChartLayerManager.indicatorTextColor;
	private StudyAxisPainter sap;
	private Paint paint;
	private LinePainter linePainter;

	public UltimateOscillatorStudyPainter(ChartEngine cSettings, Context context) {
		super(cSettings, context);
		sap = new StudyAxisPainter(cSettings);
		paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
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
		// Passed as-is, without the length clamp or minimum-point check the other studies apply.
		int start  = cEngine.startDrawIndex;
		int finish = cEngine.endDrawIndex;
		linePainter.setValues(xs, ys, start, finish);
		linePainter.paintChart(c);
		
		this.drawText(c, paint);
		paint.setColor(color);
	}

	/**
	 * Draws the legend in seven pieces, periods in the line colour and punctuation in text colour,
	 * each placed after the measured width of the previous one: periods 7, 14, 28 give
	 * "Name(7,14,28)", which is also the rectangle text.
	 */
	private void drawText(Canvas c, Paint paint)
    {
		paint.setTextSize(textSize);
    	paint.setStrokeWidth(0);
    	
    	String text = this.getName() + "(";
    	float x = xPosition;
    	
    	paint.setColor(textColor);
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(color);
    	text = String.valueOf(this.getPeriod1());
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(textColor);
    	text = ",";
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(color);
    	text = String.valueOf(this.getPeriod2());
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(textColor);
    	text = ",";
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(color);
    	text = String.valueOf(this.getPeriod3());
    	c.drawText(text, x, yPosition, paint);
    	x += paint.measureText(text);
    	
    	paint.setColor(textColor);
    	text = ")";
    	c.drawText(text, x, yPosition, paint);
    	
    	text = this.getName() + "(" + this.getPeriod1() + "," + this.getPeriod2() + "," 
    			+ this.getPeriod3() + ")";
    	
    	this.drawRectangle(text, paint, c);    	
    }

	@Override
	public void setAxisColor(int firstLineColor, int color) {
		sap.setAxisColor(firstLineColor, color);
	}

	/**
	 * Sets both the legend colour and the line Paint.
	 */
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}
};
