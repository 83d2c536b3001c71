/*
 * Draws a Williams study in a lower chart pane: an optional axis from -100 to 0 in steps of 20,
 * the study line over the visible range, and a "name(period)" caption. The constructor builds one
 * stroke Paint that the LinePainter and the caption both use. paintChart therefore restores the
 * study color after the caption, because drawText leaves the paint in the text color.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.WilliamsStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class WilliamsStudyPainter extends WilliamsStudyLayer implements ILowerPainter{
	private int color = 0xFFFF79FF;
	private Paint paint;
	private LinePainter linePainter;
	private StudyAxisPainter sap;
	private int textColor = ChartLayerManager.indicatorTextColor;

	public WilliamsStudyPainter(ChartEngine settings, Context context) {
		super(settings, context);
		sap = new StudyAxisPainter(settings);
		lowerY = -100;
		upperY = 0;
		yDiv = 20;
		heightY= 100;
		paint= new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		paint.setColor(color);
		linePainter = new LinePainter(paint);
	}
	
	@Override
	public void paintChart(Canvas c, boolean paintAxis) {
		if(xs != null && cEngine != null){
			if (paintAxis) {
				sap.setParams(lowerY, upperY, heightY, yDiv);
				sap.paintChart(c);
			}
			int start = cEngine.startDrawIndex;
			// The end index is endDrawIndex + 1, capped at xs.length, so that the point at
			// endDrawIndex is included. A line needs at least two points: start 10 and
			// endDrawIndex 10 give 11 - 10 = 1, and nothing is drawn.
			if (Math.min(xs.length, cEngine.endDrawIndex + 1) - start > 1) {
				linePainter.setValues(xs, ys, start, Math.min(xs.length, cEngine.endDrawIndex + 1));
				linePainter.paintChart(c);
			}
			drawText(c, paint);
			paint.setColor(color);
		}
	}

	/**
	 * Draws the caption in three pieces, advancing x by measureText each time, so the period
	 * appears in the study color between the name and the brackets in text color. The whole string
	 * is then passed to drawRectangle.
	 */
	private void drawText(Canvas c, Paint p) {
        p.setTextSize(textSize);
        p.setStrokeWidth(0);
        String s = getName()+"(";
        float start2 = xPosition;
        p.setColor(textColor);
        c.drawText(s,start2, yPosition, p);
        start2 += p.measureText(s);
        
        p.setColor(color);
        s = String.valueOf(this.getPeriod());
        c.drawText(s,start2,yPosition, p);
        start2 += p.measureText(s);
        
        p.setColor(textColor);
        s = ")";
        c.drawText(s,start2, yPosition, p);
        final String text = getName()+"("+getPeriod()+")";
        drawRectangle(text, p, c);        
	}
	
	@Override
	public void setAxisColor(int textColor, int axisColor){
		sap.setAxisColor(textColor, axisColor);
	}

	/**
	 * Sets the Paint as well as the field, since linePainter holds this same Paint object.
	 */
	public void setColor(int color) {
		this.color=color;
		paint.setColor(color);
	}

}
