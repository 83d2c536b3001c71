/*
 * Draws a price channel from the series its layer has computed: the middle line always, then the
 * upper and lower lines when the visible range has more than one index, each in its own colour.
 * One Paint is shared by the LinePainter and the legend, so the colour is set before every paint
 * call. The legend reads "Name(period)" with the period in the middle-line colour, followed by a
 * rectangle around the full text.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.PriceChannelChartLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

/**
 * This class is dependant from Paint class 
 */

public class PriceChannelChartPainter extends PriceChannelChartLayer
{
	private int upperLineColor    = 0xFF563FA7;
	private int lowerLineColor    = 0xFFFFFF00;
	private int middleLineColor   = 0xFF55C8FF;
	private int textColor         = ChartLayerManager.indicatorTextColor;
	private LinePainter linePainter;
	private Paint paint;
	
	public PriceChannelChartPainter(ChartEngine cSettings, Context context) 
	{
		super(cSettings, context);
		paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		linePainter = new LinePainter(paint);
	};
	
	@Override
	public void paintChart(Canvas c, boolean paintAxis) 
	{
		// Until the layer has produced x values nothing is drawn, not even the legend.
		if (xs == null || cEngine == null)
		{
			return;
		}
		// Clamps the visible end to the array length so the painter never indexes past xs.
		int end = Math.min(xs.length, cEngine.endDrawIndex);
		
		// Middle line
		paint.setColor(middleLineColor);
		linePainter.setValues(xs, ysCenter, cEngine.startDrawIndex, end);
		linePainter.paintChart(c);
		
		// With startDrawIndex 10 and end 11 the range holds one index, so only the middle line and
		// the legend are drawn.
		boolean isOrganicSeries = (end - cEngine.startDrawIndex) > 1;
		if(isOrganicSeries)
		{
			// Upper line
			linePainter.setPaint(paint);
			linePainter.setValues(xs, ysUpper, cEngine.startDrawIndex, end);
			paint.setColor(upperLineColor);
			linePainter.paintChart(c);
			
			// Lower line
			linePainter.setValues(xs, ysLower, cEngine.startDrawIndex, end);
			paint.setColor(lowerLineColor);
			linePainter.paintChart(c);
		}

		// Drawn even when the channel lines are skipped; it leaves the Paint in text colour with
		// stroke width 0.
		drawText(c, paint);
	}
	
	/**
	 * Draws the legend in three pieces, advancing x by each piece's measured width so they sit
	 * inline: for period 20, "Name(" in text colour, "20" in the middle-line colour, ")" in text
	 * colour. The joined string is then passed to drawRectangle.
	 */
	public void drawText(Canvas c, Paint paint)
    {
    	paint.setTextSize(this.textSize);
    	paint.setStrokeWidth(0);
    	float x = this.xPosition;    	

    	paint.setColor(textColor);
    	String text = this.getName() + "(";
    	c.drawText(text, x,this.yPosition, paint);
    	x += paint.measureText(text);
    	
    	text = String.valueOf(this.getPeriod());
    	paint.setColor(middleLineColor);
    	c.drawText(text, x, this.yPosition, paint);
    	x += paint.measureText(text);
    	
    	text = ")";
    	paint.setColor(textColor);
    	c.drawText(text, x, this.yPosition, paint);
    	
    	text = this.getName() + "(" + this.getPeriod() + ")";
    	this.drawRectangle(text, paint, c);
    	
    }
	
	public void setLowerLineColor(int lowerLineColor) {
		this.lowerLineColor = lowerLineColor;
	}

	public void setUpperLineColor(int upperLineColor) {
		this.upperLineColor = upperLineColor;
	}

	public void setMiddleLineColor(int middleLineColor) {
		this.middleLineColor = middleLineColor;
	}
	
	
};
