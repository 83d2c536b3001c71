/*
 * Draws a DMI study in a lower pane: an optional axis, then three lines over xs, namely ADX from
 * ys, the minus line from ysMinus and the plus line from ysPlus. All three lines and the label
 * share one Paint and one LinePainter, so each line sets its color before its path is drawn. Lines
 * drawn later cover earlier ones where they overlap. By default all three colors are the same
 * until setColors is called.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.DMIStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class DMIStudyPainter extends DMIStudyLayer implements ILowerPainter {

    private StudyAxisPainter sap;
    private int ADXColor = 0xFFFF79FF;
    private int DMIPlusColor = 0xFFFF79FF;
    private int DMIMinusColor = 0xFFFF79FF;
    private Paint paint;
    private LinePainter linePainter;
    private int textColor = ChartLayerManager.indicatorTextColor;

    public DMIStudyPainter(ChartEngine cSettings, Context context) {
        super(cSettings, context);

        this.sap = new StudyAxisPainter(cSettings);

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        linePainter = new LinePainter(paint);
    }

    @Override
    public void paintChart(Canvas c, boolean paintAxis) {
        // The axis is scaled from lowerY, upperY, heightY and yDiv, which the layer must already
        // hold.
        if (paintAxis) {
            sap.setParams(lowerY, upperY, heightY, yDiv);
            sap.paintChart(c);
        }

        int start = cEngine.startDrawIndex;
        // finish is not capped here; LinePainter.setValues caps it at the shorter of xs and the y
        // array.
        int finish = cEngine.endDrawIndex;

        // The color only needs to be set before paintChart, because setValues builds the path
        // without touching the paint.
        linePainter.setValues(xs, ys, start, finish);

        paint.setColor(ADXColor);
        linePainter.paintChart(c);

        paint.setColor(DMIMinusColor);
        linePainter.setValues(xs, ysMinus, start, finish);
        linePainter.paintChart(c);

        paint.setColor(DMIPlusColor);
        linePainter.setValues(xs, ysPlus, start, finish);
        linePainter.paintChart(c);

        drawText(c, paint);
    }

    /**
     * Shows the period in the ADX color between text-colored brackets, moving x by each piece's
     * measured width.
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
        paint.setColor(ADXColor);
        c.drawText(text, x, yPosition, paint);

        x += paint.measureText(text);

        paint.setColor(textColor);

        text = ")";
        c.drawText(text, x, yPosition, paint);

        String completeText = getName() + "(" + getPeriod() + ")";
        this.drawRectangle(completeText, paint, c);
    }

    /**
     * The arguments come in the order ADX, plus, minus, which differs from the minus-then-plus
     * drawing order.
     */
    public void setColors(final int ADXColor, final int DMIPlusColor, final int DMIMinusColor) {
        this.ADXColor = ADXColor;
        this.DMIPlusColor = DMIPlusColor;
        this.DMIMinusColor = DMIMinusColor;
    }

    @Override
    public void setAxisColor(int firstLineColor, int color) {
        sap.setAxisColor(firstLineColor, color);
    }
}
