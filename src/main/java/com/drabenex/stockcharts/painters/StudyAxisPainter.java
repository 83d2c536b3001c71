/*
 * Draws horizontal grid lines and value labels for a lower study panel. Owners call setParams each
 * frame with the value range, its span and the step, then paintChart; the ChartSpace supplies
 * panel height, scroll offset and visible width. Labels go just right of the visible chart, and
 * crowded ones are skipped.
 */
package com.drabenex.stockcharts.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartSpace;
import com.drabenex.stockcharts.util.Formatter;

public class StudyAxisPainter {
	private Paint paint;
	private int firstLineColor;
	private int axisColor;
	private ChartSpace cSpace;
	protected float lowerY;
	protected float upperY;
	protected float heightY;
	protected float xDiv;

	public StudyAxisPainter(ChartEngine cSettings) {
		cSpace = cSettings.getChartSpace();
		DisplayMetrics dm = new DisplayMetrics();
		dm.setToDefaults();
		paint = new Paint();
		paint.setTextSize(10 * dm.density);
		paint.setColor(firstLineColor);
		paint.setAntiAlias(true);
	}

	public void setParams(float lowerY, float upperY, float heightY, float xDiv) {
		this.lowerY = lowerY;
		this.upperY = upperY;
		this.heightY = heightY;
		this.xDiv = xDiv;
	}

	public void paintChart(Canvas c) {
		// An empty or inverted range draws nothing.
		if (upperY <= lowerY) {
			return;
		}
		int lineY;
		// Starting far above the panel lets the first label always pass the spacing test.
		int lastLabelY = -50;
		String valueLabel;
		// Steps down from upperY, so the step must be positive for the loop to end.
		for (float v = upperY; v >= lowerY; v=v-xDiv) {
			// Maps values to pixels, with upperY at 8: studyHeight 110, range 0..100, heightY 100
			// and v 50 give 100*0.5+8 = 58.
			lineY = (int) ((cSpace.getStudyHeight() - 10) * ((upperY - v) / heightY))
					+ 8;
			valueLabel = String.valueOf(v);
			// This format choice tests the ChartSpace's xDiv, not this painter's step.
			if (cSpace.xDiv < 0.01) {
				valueLabel = Formatter.roundToString(v, 4);
			} else if (v >= 1000000) {
				valueLabel = Formatter.formatVolume((long) v);
			}
			paint.setColor(axisColor);
			// Skips a label closer than half the text size plus 2 px to the last one: text size 10
			// requires a gap over 7.
			if ((lineY - lastLabelY) > (paint.getTextSize() / 2 + 2)) {
				c.drawText(valueLabel , cSpace.scrollX+cSpace.getRealChartWidth()+3,lineY+5, paint);
				lastLabelY = lineY;
			}
			if (v == 0) {
				paint.setColor(firstLineColor);
			}
			c.drawLine(cSpace.scrollX,lineY,cSpace.scrollX+cSpace.getRealChartWidth(), lineY, paint);
			paint.setPathEffect(null);
		}
	}

	/**
	 * First argument colours the zero line; the second colours labels and the other grid lines.
	 */
	public void setAxisColor(int axisColor, int linesColor) {
		firstLineColor = axisColor;
		this.axisColor = linesColor;
		paint.setColor(linesColor);		
	}

	


}
