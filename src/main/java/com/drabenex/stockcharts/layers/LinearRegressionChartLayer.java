/*
 * Fits a least-squares straight line of closing price against each bar's start x over the
 * calculation range, then feeds the fitted values to the shared chart space. performCalculations
 * fills xs and the fitted values, checkLimits widens the space's y range over the visible bars,
 * and mapValues turns the fitted values into pixel rows in ys. Both later steps index the fitted
 * array, so they depend on performCalculations having filled it.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;

public abstract class LinearRegressionChartLayer extends AChartLayer {

    // Draw values
    protected int[] xs;
    protected int[] ys;

    // Calculation Values
    private float[] linearRegression;

    public LinearRegressionChartLayer(ChartEngine cSettings, Context context) {
        super(cSettings, context);
    }

    @Override
    public void performCalculations() {
        if (cEngine.hasData()) {
            // The fit starts one bar before the calculation index, clamped at 0 so the first bar
            // read is never at a negative index.
            int start = cEngine.startCalcIndex - 1;
            int end = cEngine.endCalcIndex;
            if (start < 0)
                start = 0;
            // The arrays are indexed by absolute bar position, so they are sized to endCalcIndex
            // and reallocated only when that size changes.
            if (xs == null || xs.length != end) {
                xs = new int[end];
                ys = new int[end];
                linearRegression = new float[end];
            }

            // With fewer bars than the range needs, this returns and leaves earlier results, or
            // zeros after a fresh allocation.
            if (cEngine.metabars == null || cEngine.metabars.length == 0
                    || cEngine.metabars.length < end)
                return;

            // calculate average of each component
            float avgY = 0;
            float avgX = 0;
            int i;
            for (i = start; i < end; i++) {
                MetaChartBar bar = cEngine.metabars[i];
                avgY += bar.getClose();
                avgX += bar.getStartX();
                xs[i] = bar.getStartX();
            }
            avgX = avgX / (float) (end - start);
            avgY = avgY / (float) (end - start);
            float numerator = 0;
            float denominator = 0;
            for (i = start; i < end; i++) {
                MetaChartBar bar = cEngine.metabars[i];
                numerator += (bar.getStartX() - avgX)
                        * (bar.getClose() - avgY);
                denominator += (bar.getStartX() - avgX)
                        * (bar.getStartX() - avgX);
            }
            // Slope is covariance over x variance. For example, with points (0,10) and (10,20),
            // the averages are 5 and 15, the numerator and denominator are both 50, b is 1, a is
            // 15-5=10, and the line is y = x + 10.
            float bCoefficient = numerator / denominator;
            float aCoefficient = avgY - bCoefficient * avgX;
            for (i = start; i < end; i++) {
                linearRegression[i] = xs[i] * bCoefficient + aCoefficient;
            }
        }
    }

    @Override
    public void mapValues() {
        if (ys != null) {
            for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex
                    && i < ys.length; i++) {
                ys[i] = cSpace.mapToYAxis(linearRegression[i]);
            }
        }
    }

    @Override
    public void checkLimits() {
        // Widens the shared space's y range with each visible fitted value so the line stays
        // inside the plotted area.
        for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex
                && i < linearRegression.length; i++) {
            cSpace.checkLimits(linearRegression[i]);
        }
        super.performCalculations();
    }

    @Override
    public String getDescriptor() {
        return "Linear Regression";
    };

    public static class LRGChartIndicatorSettings extends UpperChartIndicatorSettings {
        public LRGChartIndicatorSettings(Context context) {
            super(context, R.string.lregPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            ChartParameter<?>[] params = {};

            return params;
        }
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(Context context) {
        return new LRGChartIndicatorSettings(context);
    }

}
