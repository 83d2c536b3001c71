/*
 * Draws candlesticks for the engine's metabars between startDrawIndex and endDrawIndex. For each
 * bar, the open, high, low and close prices are mapped to pixel rows. The body is a rectangle
 * spanning the middle 60% of the bar's x slot. Two wick lines run from the body to the high and
 * the low. Bars that close below their open are filled in the negative color. All other bars are
 * outlined in the positive color.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.layers.CandleStickChartLayer;

public class CandleStickChartPainter extends CandleStickChartLayer {

    private int positiveColor = 0xFF00FF00;
    private int negativeColor = 0xFFFF0000;
    private Paint paint;

    public CandleStickChartPainter(ChartEngine cSettings, Context context) {
        super(cSettings, context);

        this.paint = new Paint();

        paint.setColor(0xFF888888);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
    }

    @Override
    public void paintChart(Canvas c, boolean paintAxis) {
        MetaChartBar metaBar;
        int end = cEngine.endDrawIndex;

        // Bars are read directly from metabars by index, so endDrawIndex must not exceed that
        // array's length.
        for (int i = cEngine.startDrawIndex; i < end; i++) {
            metaBar = cEngine.metabars[i];
            // Only bars with a non-negative start x are painted.
            if (metaBar.getStartX() >= 0) {
                paintCandlestick(c, metaBar, i);
            }
        }
    }

    private void paintCandlestick(Canvas c, MetaChartBar metaBar, int pos) {
        int lowYVal = cSpace.mapToYAxis(metaBar.getLow());
        int highYVal = cSpace.mapToYAxis(metaBar.getHigh());
        int openYVal = cSpace.mapToYAxis(metaBar.getOpen());
        int closeYVal = cSpace.mapToYAxis(metaBar.getClose());
        // yval is the row of the larger of close and open; the body rectangle is drawn from here
        // for rectHeight pixels.
        int yval = cSpace.mapToYAxis(
                (metaBar.getClose() > metaBar.getOpen()) ?
                metaBar.getClose() : metaBar.getOpen());

        // Bars whose low is still Float.MAX_VALUE or whose high is 0 are skipped after mapping,
        // before anything is drawn.
        if (metaBar.getLow() == Float.MAX_VALUE || metaBar.getHigh() == 0) {
            return;
        }

        //@Workaround: first visible bar
        if ((metaBar.getStartX() < 0) && (metaBar.getStartX() > -1)) {
            metaBar.setStartX(0);
        }

        // Worked example: a 10 px slot starting at x 40 gives a body from 42 to 48. A 4 px slot
        // gives 2.4 px, which is widened to 3. A flat bar with open equal to close gets a body 1
        // px high.
        float rectHeight = (closeYVal > openYVal) ? closeYVal - openYVal : openYVal - closeYVal;
        float rectWidth = metaBar.getEndX() - metaBar.getStartX();
        float xval = metaBar.getStartX();
        xval = (float) (xval + rectWidth * 0.2);
        rectWidth = (float) (rectWidth * 0.6);
        if ((int) rectWidth < 3) {
            rectWidth = 3;
        }
        if (rectHeight < 1) {
            rectHeight = 1;
        }

        // Equal open and close count as positive, giving an outlined body.
        if (metaBar.getOpen() > metaBar.getClose()) {
            paint.setColor(negativeColor);
            paint.setStyle(Paint.Style.FILL);
            c.drawRect(xval, yval, xval + rectWidth, yval + rectHeight, paint);
        } else {
            paint.setColor(positiveColor);
            paint.setStyle(Paint.Style.STROKE);
            c.drawRect(xval, yval, xval + rectWidth, yval + rectHeight, paint);
        }

        // Both wicks run down the body's center and keep the body's color and style; one goes from
        // the low's row to the larger of the open and close rows, the other from the high's row to
        // yval.
        c.drawLine(xval + rectWidth / 2, lowYVal, xval + rectWidth / 2, (closeYVal > openYVal) ? closeYVal : openYVal, paint);
        c.drawLine(xval + rectWidth / 2, highYVal, xval + rectWidth / 2, yval, paint);
    }

    public void setPositiveColor(final int positiveColor) {
        this.positiveColor = positiveColor;
    }

    public void setNegativeColor(final int negativeColor) {
        this.negativeColor = negativeColor;
    }
}
