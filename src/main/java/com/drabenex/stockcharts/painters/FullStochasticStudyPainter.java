/*
 * Draws a full stochastic study in a lower pane: an optional axis, a K line from ks and a D line
 * from ds over xs, and a three-number label. Both lines and the label share one Paint and one
 * LinePainter, so each line's color is set before its path is drawn. FastStochasticStudyPainter
 * inherits all of this.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.FullStochasticStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class FullStochasticStudyPainter extends FullStochasticStudyLayer implements ILowerPainter {

    private StudyAxisPainter sap;
    private int kColor = 0xFFFF0000;
    private int dColor = 0xFFFFFF00;
    private Paint paint;
    private LinePainter linePainter;
    private int textColor = ChartLayerManager.indicatorTextColor;

    public FullStochasticStudyPainter(ChartEngine cSettings, Context context) {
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
        // Nothing is drawn, label included, until x positions are mapped and an engine is present.
        if (xs == null || cEngine == null) {
            return;
        }

        if (paintAxis) {
            sap.setParams(lowerY, upperY, heightY, yDiv);
            sap.paintChart(c);
        }

        int start = cEngine.startDrawIndex;
        int finish = cEngine.endDrawIndex;

        // Unlike the other studies here, endDrawIndex is treated as inclusive. For example, start
        // 10 with endDrawIndex 20 and 50 points uses indices 10 to 20. With only 12 points, the
        // same range clamps to 10 and 11, which still gives two points and draws.
        if ((Math.min(xs.length, finish + 1) - start) > 1) {
            paint.setColor(kColor);

            linePainter.setValues(xs, ks, start, Math.min(xs.length, finish + 1));
            linePainter.paintChart(c);

            paint.setColor(dColor);
            linePainter.setValues(xs, ds, start, Math.min(xs.length, finish + 1));
            linePainter.paintChart(c);
        }

        drawText(c, paint);
    }

    /**
     * The K and DMA periods appear in the K color and the KMA period in the D color, separated by
     * text-colored commas. x advances by each piece's measured width.
     */
    private void drawText(Canvas c, Paint paint) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);

        String text = getName() + "(";
        float x = xPosition;

        paint.setColor(textColor);
        c.drawText(text, x, yPosition, paint);

        x += paint.measureText(text);

        paint.setColor(kColor);
        text = String.valueOf(getKPeriod());
        c.drawText(text, x, yPosition, paint);
        x += paint.measureText(text);

        paint.setColor(textColor);

        text = ",";
        c.drawText(text, x, yPosition, paint);
        x += paint.measureText(text);

        paint.setColor(kColor);
        text = String.valueOf(getDMAPeriod());
        c.drawText(text, x, yPosition, paint);
        x += paint.measureText(text);

        paint.setColor(textColor);

        text = ",";
        c.drawText(text, x, yPosition, paint);
        x += paint.measureText(text);

        paint.setColor(dColor);
        text = String.valueOf(getKMAPeriod());
        c.drawText(text, x, yPosition, paint);
        x += paint.measureText(text);

        paint.setColor(textColor);

        text = ")";
        c.drawText(text, x, yPosition, paint);

        String completeText = getName() + "(" + getKPeriod() + "," + getDMAPeriod() + "," + getKMAPeriod() + ")";
        this.drawRectangle(completeText, paint, c);
    }

    @Override
    public void setAxisColor(int firstLineColor, int color) {
        sap.setAxisColor(firstLineColor, color);
    }

    public void setColors(final int kColor, final int dColor) {
        this.kColor = kColor;
        this.dColor = dColor;
    }
}
