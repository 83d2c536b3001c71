/*
 * Draws a CCI study in a lower pane: an optional axis from a StudyAxisPainter, one line of ys over
 * xs, and a label name(period). One Paint is shared by the line and the label, so paintChart
 * restores the line color after drawText has left the paint in the text color.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.CCIStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class CCIStudyPainter extends CCIStudyLayer implements ILowerPainter {

    private StudyAxisPainter sap;
    private int color = 0xFFFF79FF;
    private Paint paint;
    private LinePainter linePainter;
    private int textColor = ChartLayerManager.indicatorTextColor;

    public CCIStudyPainter(ChartEngine cSettings, Context context) {
        super(cSettings, context);

        this.sap = new StudyAxisPainter(cSettings);

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        linePainter = new LinePainter(paint);
    }

    @Override
    public void paintChart(Canvas c, boolean paintAxis) {
        if (xs == null || cEngine == null) {
            return;
        }

        // The axis is scaled from the layer's lowerY, upperY, heightY and yDiv, which must already
        // be computed.
        if (paintAxis) {
            sap.setParams(lowerY, upperY, heightY, yDiv);
            sap.paintChart(c);
        }

        int start = cEngine.startDrawIndex;
        // finish is capped at xs.length, e.g. endDrawIndex 80 with 60 points gives 60.
        int finish = Math.min(xs.length, cEngine.endDrawIndex);

        // At least two visible points are needed before a path is built and drawn.
        if ((finish - start) > 1) {
            if ((xs.length - start) > 1) {
                linePainter.setValues(xs, ys, start, finish);
                linePainter.paintChart(c);
            }
        }

        drawText(c, paint);
        // drawText ends with the paint in textColor, so this restores the line color for the next
        // frame.
        paint.setColor(color);
    }

    /**
     * The period is drawn in the line color between text-colored brackets, with x advanced by each
     * piece's measured width.
     */
    private void drawText(Canvas c, Paint paint) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);

        String text = getName() + "(";
        float x = xPosition;

        paint.setColor(textColor);

        c.drawText(text, x, yPosition, paint);
        x += paint.measureText(text);

        paint.setColor(color);
        text = String.valueOf(getPeriod());
        c.drawText(text, x, yPosition, paint);
        x += paint.measureText(text);

        paint.setColor(textColor);
        text = ")";
        c.drawText(text, x, yPosition, paint);

        String completeText = getName() + "(" + getPeriod() + ")";
        this.drawRectangle(completeText, paint, c);
    }

    @Override
    public void setAxisColor(int firstLineColor, int color) {
        sap.setAxisColor(firstLineColor, color);
    }

    /**
     * Unlike the other setters here, this also updates the paint, so the next line uses it at
     * once.
     */
    public void setColor(final int color) {
        this.color = color;
        paint.setColor(color);
    }
}
