/*
 * Draws an exponential moving average on the price chart, together with a label EMA(period). The
 * base painter draws the line using calculateMA. The period comes from EMAIndicatorSettings, whose
 * single integer parameter runs from MIN_PERIOD to MAX_PERIOD. The default period is read from a
 * resource. setSettings accepts only that settings type, so the cast in getPeriod always holds.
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

public class EMAChartPainter extends AMovingAverageChartPainter {

    /**
     * Passed as the upper and lower bounds of the period parameter below.
     */
    private static final int MAX_PERIOD = 200;
    private static final int MIN_PERIOD = 1;
    private int color = 0xFF0000FF;
    private int textColor = ChartLayerManager.indicatorTextColor;
    /**
     * Used only for the label; the line itself is drawn by the base painter.
     */
    private Paint paint;

    public EMAChartPainter(ChartEngine cEngine, Context context) {
        super(cEngine, context);

        this.paint = new Paint();

        paint.setAntiAlias(true);
        paint.setColor(color);
    }

    @Override
    protected float calculateMA(int i, float lastAverage) {
        return MathUtil.calculateEMA(cEngine.metabars, i, lastAverage, getPeriod());
    }

    @Override
    public String getDescriptor() {
        return "EMA(" + getPeriod() + ")";
    }

    public String getName() {
        return "EMA";
    }

    /**
     * Only updates the field; the next drawText reads it for the period digits.
     */
    public void setColor(final int color) {
        this.color = color;
    }

    @Override
    public void paintChart(Canvas c, boolean paintAxis) {
        // The line is drawn first, then the label on top.
        super.paintChart(c, paintAxis);
        drawText(c, paint);
    }

    /**
     * Draws "EMA(" and ")" in the text color and the period in the line color, advancing x by each
     * piece's measured width. Stroke width is set to 0 on this painter's own paint.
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
        paint.setColor(color);
        c.drawText(text, x, yPosition, paint);

        x += paint.measureText(text);

        text = ")";
        paint.setColor(textColor);
        c.drawText(text, x, yPosition, paint);

        String completeText = getName() + "(" + getPeriod() + ")";
        this.drawRectangle(completeText, paint, c);
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(Context context) {
        return new EMAIndicatorSettings(context);
    }

    @Override
    public void setSettings(ChartIndicatorSettings params) {
        if (!(params instanceof EMAIndicatorSettings)) {
            throw new IllegalArgumentException("Invalid parameters for EMA indicator");
        }
        this.settings = params;
    }

    @Override
    protected int getPeriod() {
        // The period is parameter 0, which matches the single entry created in
        // getDefaultChartParameters.
        return ((EMAIndicatorSettings) settings).getPeriod();
    }

    /**
     * Settings for the EMA, stored under the key prefix from the emaPref string resource and
     * reported as an upper (price-pane) indicator.
     */
    public static class EMAIndicatorSettings extends UpperChartIndicatorSettings {

        public EMAIndicatorSettings(Context context) {
            super(context, R.string.emaPref);
        }

        @Override
        public boolean isUpperIndicator() {
            return true;
        }

        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // The arguments are context, key prefix, label resource, default from EMAPeriod, max
            // 200 and min 1.
            return new ChartParameter[]{
                new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam,
                    context.getResources().getInteger(R.integer.EMAPeriod), MAX_PERIOD, MIN_PERIOD)
            };
        }
    }
}
