/*
 * Draws a simple moving average over the price chart: the base painter draws the average, which it
 * gets from calculateMA, and this class then adds a legend. calculateMA hands the engine's bars,
 * the index, the previous average and the configured period to MathUtil.calculateSMA. The period
 * lives in SMAIndicatorSettings as a single integer parameter bounded to 1..200, with its default
 * read from an integer resource. setSettings accepts only that settings type, because getPeriod
 * casts to it.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;
import com.drabenex.stockcharts.ui.ChartLayerManager;
import com.drabenex.stockcharts.util.MathUtil;

public class SMAChartPainter extends AMovingAverageChartPainter {

	// -------------------------------------------------------------- Constants
	private static final int MIN_PERIOD = 1;
	/**
	 * Passed to IntegerChartParameter as maximum, then minimum.
	 */
	private static final int MAX_PERIOD = 200;

	// ------------------------------------------------------------ Properties
	private int color     = 0xFF00FF00;
	private int textColor = ChartLayerManager.indicatorTextColor;

	private Paint paint;

	// -------------------------------------------------------- Static classes
	public static class SMAIndicatorSettings extends UpperChartIndicatorSettings {

		public SMAIndicatorSettings(Context context) {
			super(context, R.string.smaPref);
		}

		@Override
		public boolean isUpperIndicator() {
			return true;
		}
		
		/**
		 * Depends on getDefaultChartParameters putting the period at index 0.
		 */
		public Integer getPeriod() {
			return ((IntegerChartParameter)this.parameters[0]).getValue();
		}
		
		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
			return new ChartParameter<?>[] {
				new IntegerChartParameter(context, this.getKeyPrefix(), R.string.periodParam, 
						(Integer)context.getResources().getInteger(R.integer.SMAPeriod), MAX_PERIOD, MIN_PERIOD)
			};
		}
	}

	// ------------------------------------------------------------ Interface
	public SMAChartPainter(ChartEngine cSettings, Context context) {
		super(cSettings, context);
		// Used here only for the legend text; the colour is set again on each draw.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(color);
	}
	
	/**
	 * Changes only the legend's period colour, applied on the next drawText.
	 */
	public void setColor(int color)
	{
		this.color = color;
	}
	
	@Override
	public void paintChart(Canvas c, boolean paintAxis) {
		// The average is drawn first so the legend sits on top.
		super.paintChart(c, paintAxis);
		
		this.drawText(c, paint);
	}
	
	/**
	 * Draws "SMA(" in text colour, the period in the indicator colour, then ")", each piece placed
	 * after the measured width of the previous one; for period 20 the rectangle text is "SMA(20)".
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
    	paint.setColor(color);
    	c.drawText(text, x, this.yPosition, paint);
    	x += paint.measureText(text);
    	
    	text = ")";
    	paint.setColor(textColor);
    	c.drawText(text, x, this.yPosition, paint);
    	
    	text = this.getName() + "(" + this.getPeriod() + ")";
    	this.drawRectangle(text, paint, c);
    	
    }
	
	@Override
	public ChartIndicatorSettings getDefaultSettings(Context context) {
		return new SMAIndicatorSettings(context);
	}
	
	public void setSettings(ChartIndicatorSettings params) {
		// Any other settings type would make the cast in getPeriod fail when painting, so it is
		// rejected here.
		if (!(params instanceof SMAIndicatorSettings)) {
			throw new IllegalArgumentException("Invalid parameters for SMA indicator");
		}
		this.settings = params;
	}

	@Override
	protected float calculateMA(int i, float lastAverage) {
		// Each call receives the previous average, so the base painter can compute the values in
		// sequence.
		return MathUtil.calculateSMA(cEngine.metabars, i, lastAverage, this.getPeriod());
	}

	public String getName() {
		return "SMA";
	}
	
	@Override
	public String getDescriptor() {
		// Gives, for example, "SMA(20)" for period 20.
		return "SMA(" + this.getPeriod() + ")";
	}

	@Override
	protected int getPeriod() {
		return ((SMAIndicatorSettings)settings).getPeriod();
	}
}
