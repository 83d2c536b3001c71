/*
 * Draws Bollinger-style bands over the price chart: a middle line from ys and upper and lower
 * lines from ysupper and yslower, all placed on the layer's xs pixel columns. A single Paint is
 * shared with a single LinePainter. For each line the code sets the paint color, rebuilds the path
 * with setValues and then calls paintChart. A label such as name(period,k) is drawn last.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.BollingerBandsChartLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class BollingerBandsChartPainter extends BollingerBandsChartLayer {

    private int upperLineColor = 0xFF563FA7;
    private int lowerLineColor = 0xFFFFFF00;
    private int middleLineColor = 0xFF55C8FF;
    private int textColor = ChartLayerManager.indicatorTextColor;

    private Paint paint;
    private LinePainter linePainter;

    public BollingerBandsChartPainter(ChartEngine cSettings, Context context) {
        super(cSettings, context);

        this.paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        this.linePainter = new LinePainter(paint);
    }

    @Override
    public void paintChart(Canvas c, boolean paintAxis) {
        // Nothing is drawn, not even the label, until the layer has mapped x positions and has an
        // engine.
        if (xs == null || cEngine == null) {
            return;
        }

        // Clamps the visible range to the mapped points, e.g. endDrawIndex 120 with 100 entries in
        // xs gives end 100.
        int end = Math.min(xs.length, cEngine.endDrawIndex);

        paint.setColor(middleLineColor);

        linePainter.setValues(xs, ys, cEngine.startDrawIndex, end);
        linePainter.paintChart(c);

        // The band lines need at least two visible points; for the middle line the same check is
        // made inside LinePainter.paintChart.
        if ((end - cEngine.startDrawIndex) > 1) {

            linePainter.setPaint(paint);

            linePainter.setValues(xs, ysupper, cEngine.startDrawIndex, end);
            paint.setColor(upperLineColor);

            linePainter.paintChart(c);

            linePainter.setValues(xs, yslower, cEngine.startDrawIndex, end);
            paint.setColor(lowerLineColor);

            linePainter.paintChart(c);
        }

        this.drawText(c, paint);
    }

    /**
     * Draws the label piece by piece, advancing x by each piece's measured width so the colored
     * period and k sit flush against the brackets and comma. Sets stroke width 0 on the shared
     * paint; LinePainter.paintChart restores 1 on the next frame.
     */
    public void drawText(Canvas c, Paint paint) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);

        float x = xPosition;

        paint.setColor(textColor);
        String text = getName() + "(";
        c.drawText(text, x, yPosition, paint);

        x += paint.measureText(text);

        text = String.valueOf(getPeriod());
        paint.setColor(middleLineColor);
        c.drawText(text, x, yPosition, paint);

        x += paint.measureText(text);

        paint.setColor(textColor);

        text = ",";
        c.drawText(text, x, yPosition, paint);

        x += paint.measureText(text);

        text = String.valueOf(getK());
        paint.setColor(upperLineColor);
        c.drawText(text, x, yPosition, paint);

        x += paint.measureText(text);

        text = ")";
        paint.setColor(textColor);
        c.drawText(text, x, yPosition, paint);

        // drawRectangle gets the whole uncolored label, whose width matches the pieces drawn
        // above.
        String completeText = getName() + "(" + getPeriod() + "," + getK() + ")";
        this.drawRectangle(completeText, paint, c);
    }

    public void setUpperLineColor(final int upperLineColor) {
        this.upperLineColor = upperLineColor;
    }

    public void setLowerLineColor(final int lowerLineColor) {
        this.lowerLineColor = lowerLineColor;
    }

    public void setMiddleLineColor(final int middleLineColor) {
        this.middleLineColor = middleLineColor;
    }
}
