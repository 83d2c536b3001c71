/*
 * Draws a price series as a single line with its descriptor as a label. The path is rebuilt each
 * time mapValues runs, after the base layer has mapped bars to xs and ys. paintChart only draws
 * the path saved from the last mapping. Subclasses such as CompareLineChartPainter can change the
 * source bars while keeping this drawing.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.LineChartLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class LineChartPainter extends LineChartLayer {

    private int lineColor = 0xFF00FF00;
    protected Path path;
    private Paint paint;
    private int textColor = ChartLayerManager.indicatorTextColor;

    public LineChartPainter(ChartEngine cEngine, Context context) {
        super(cEngine, context);

        this.paint = new Paint();

        paint.setColor(0xFF888888);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth((float) 1.5);
    }

    @Override
    public void mapValues() {
        super.mapValues();
        createPath();
    }

    protected void createPath() {
        // With no mapped points, the previous path, if any, is kept and drawn again.
        if (xs == null || ys == null || xs.length <= 0 || ys.length <= 0) {
            return;
        }

        path = new Path();

        // Points run from startDrawIndex up to, but not including, the smaller of endDrawIndex and
        // xs.length; ys is assumed to be at least as long.
        int max = Math.min(getEndDrawIndex(), xs.length);

        if (getStartDrawIndex() < max) {
            path.moveTo(xs[getStartDrawIndex()], ys[getStartDrawIndex()]);
        }

        for (int i = getStartDrawIndex() + 1; i < max; i++) {
            path.lineTo(xs[i], ys[i]);
        }
    }

    @Override
    public void paintChart(Canvas c, boolean paintAxis) {
        // Before the first successful mapping, path is null, and only the label is drawn.
        if (path != null) {
            cSpace.updateReferenceHeight();

            paint.setColor(lineColor);
            // The width is set again because the label code below leaves it at 0.
            paint.setStrokeWidth((float) 1.5);
            c.drawPath(path, paint);
        }

        paint.setColor(textColor);
        paint.setStrokeWidth(0);
        paint.setTextSize(textSize);

        c.drawText(getDescriptor(), xPosition, yPosition, paint);
    }

    public void setLineColor(final int lineColor) {
        this.lineColor = lineColor;
    }
}
