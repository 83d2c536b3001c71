/*
 * Paints time-of-day guides on intraday charts: a horizontal reference line when the reference
 * value lies inside the visible range and, for each market extension the engine includes, a
 * vertical boundary, a rotated label and a shaded band. Boundary positions are seconds since
 * midnight, shifted by the engine's day start and scaled to pixels by the chart space's total
 * seconds. One Paint serves every step, so each block sets colour and style before drawing and
 * puts the style back to STROKE afterwards. Background and font colours come only from the
 * setters.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;
import com.drabenex.stockcharts.layers.AChartLayer;

public class PrePostChartPainter extends AChartLayer  {

	private Paint paint;
	private DisplayMetrics dm = new DisplayMetrics();
	private int backColor;
	private int fontColor;

	public PrePostChartPainter(ChartEngine cSettings, Context context) {
		super(cSettings, context);
		dm.setToDefaults();
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.GRAY);

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(0.5f);
		paint.setTextSize(14 * dm.density);
	}

	@Override
	public void paintChart(Canvas c, boolean paintAxis) {
		cSpace.updateReferenceHeight();
		// Strict bounds, so a reference value exactly at either limit draws no line; the line runs
		// across the visible width starting at the scroll offset.
		if (cSpace.getReferenceY() > cSpace.lowerY && cSpace.getReferenceY() < cSpace.upperY) { 
			paint.setColor(Color.BLACK);
			c.drawLine(cSpace.scrollX, cSpace.getReferenceHeight(), cSpace.scrollX + cSpace.getRealChartWidth(), cSpace.getReferenceHeight(), paint);
		}

		// Only for timelapses of one day or less.
		if (cEngine.timelapseInDays <= 1) {
			paint.setColor(backColor);
			if (cEngine.includePreMarket) {
				// 9.5*3600 is 9:30 in seconds; with dayStart 14400, secondsTotal 57600 and width
				// 800 this gives (34200-14400)/57600*800 = 275.
				int xval = (int) ((9.5*3600 - cEngine.dayStart) / cSpace.secondsTotal * cSpace.getChartWidth());
				paint.setColor(fontColor);
				c.drawLine(xval, cSpace.getChartHeight(), xval, 0, paint);
				c.save();
				// Rotating around the text anchor turns the label vertical, 18 density units left
				// of the boundary; restore undoes it before the band is filled.
				c.rotate(90, xval - 18 * dm.density, 10 * dm.density);
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(fontColor);
				c.drawText(getContext().getResources().getString(R.string.preMarket), xval - 18 * dm.density, 10 * dm.density, paint);
				c.restore();
				paint.setColor(backColor);
				paint.setStyle(Paint.Style.FILL);
				// Filled after the line and label, so the band lies over them.
				c.drawRect(new Rect(0, 0, xval, cSpace.getChartHeight()), paint);
				paint.setStyle(Paint.Style.STROKE);
			}

			if (cEngine.includeAfterMarket) {
				int xval = (int) ((16*3600.0 - cEngine.dayStart) / cSpace.secondsTotal * cSpace.getChartWidth());
				// Centres the label in the after-hours span: with the numbers above and dayEnd
				// 72000, xval is 600 and (72000-57600)/(72000-14400)*800/2 = 100, so textPos is
				// 700.
				int textPos = (int) (xval + ((cEngine.dayEnd - 16*3600.0) / (cEngine.dayEnd - cEngine.dayStart) * cSpace.getChartWidth()) / 2.);
				paint.setColor(fontColor);
				c.drawLine(xval, cSpace.getChartHeight(), xval, 0, paint);
				c.save();
				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setColor(fontColor);
				c.rotate(90, textPos - 22 * dm.density, 10 * dm.density);
				c.drawText(getContext().getResources().getString(R.string.postMarket), textPos - 22 * dm.density, 10 * dm.density, paint);
				c.restore();
				paint.setColor(backColor);
				paint.setStyle(Paint.Style.FILL);
				// Band runs from the boundary to the right edge of the chart.
				c.drawRect(new Rect(xval, 0, cSpace.getChartWidth(), cSpace.getChartHeight()), paint);
				paint.setStyle(Paint.Style.STROKE);
			}
		}
	}

	@Override
	public ChartIndicatorSettings getDefaultSettings(Context context) {
		return new PrePostIndicatorSettings(context);
	}

	private class PrePostIndicatorSettings extends UpperChartIndicatorSettings {

		public PrePostIndicatorSettings(Context context) {
			super(context, R.string.prepostPref);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
			return new ChartParameter<?>[0];
		}

	}

	public void setBackgroundColor(int i) {
		backColor = i;
	}

	/**
	 * Replaces the density-scaled size set in the constructor for both labels.
	 */
	public void setFontSize(float fontSize) {
		paint.setTextSize(fontSize);
	}

	public void setFontColor(int i) {
		fontColor = i;
	}
}
