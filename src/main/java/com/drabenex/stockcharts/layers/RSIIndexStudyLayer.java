package com.drabenex.stockcharts.layers;

import android.content.Context;
import android.util.FloatMath;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.LowerChartIndicatorSettings;
import com.drabenex.stockcharts.core.MetaChartBar;

/**
 * RSI layer.
 */
public abstract class RSIIndexStudyLayer extends AStudyLayer {

    /** The Constant MIN_PERIOD. */
    private static final int MIN_PERIOD = 1;

    /** The Constant MAX_PERIOD. */
    private static final int MAX_PERIOD = 200;

    /** The x values. */
    protected int[] xs;

    /** The y values. */
    protected int[] ys;

    /** The RSI values. */
    private float[] fys;

    /**
     * Smoothed averages are carried from bar to bar; calcFirstAvgs reseeds them at i == period on
     * every pass.
     */
    private float avgGain;
    private float avgLoss;

    /**
     * Creates a new instance of RSIIndexStudyLayer.
     * 
     * @param context
     *            The Android context
     * @param cEngine
     *            - the chart engine that uses this layer
     */
    public RSIIndexStudyLayer(final ChartEngine cEngine, final Context context) {
        super(cEngine, context);
    }

    @Override
    public void performCalculations() {

        if (cEngine.hasData()) {
            final int period = this.getPeriod();

            final int endOffset = cEngine.endCalcIndex;

            // When endOffset is 0 nothing is allocated, and the loop below does not run.
            if (endOffset > 0) {
                // Restablish arrays lenght if needed
                if ((ys == null) || (ys.length != endOffset)) {
                    ys = new int[endOffset];
                    xs = new int[endOffset];
                    fys = new float[endOffset];
                }
            }

            upperY = Float.MIN_VALUE;
            lowerY = Float.MAX_VALUE;

            // If there is no data, do nothing
            if ((cEngine.metabars == null) || (cEngine.metabars.length == 0)) {
                return;
            }

            if (cEngine.metabars.length < endOffset) {
                // not enough data
                return;
            }

            // The starting value does not matter: at i == period both branches call calcFirstAvgs.
            float lastClose = 0;
            
            // The first RSI needs period earlier closes, so entries below period are never
            // written. Drawing skips them by starting at max(startDrawIndex, period).
            for (int i = period; i < endOffset; i++) {
                final MetaChartBar cb = cEngine.metabars[i];
                xs[i] = cb.getStartX();


                if (cb.getClose() > lastClose) {
                    if (i > period) {
                        // Wilder smoothing: new = (old * (period - 1) + change) / period. With
                        // period 14, an average gain of 1.0 and a gain of 2.8 give 15.8 / 14,
                        // about 1.129.
                        avgGain = ((avgGain * (period - 1)) + (cb.getClose() - lastClose)) / period;
                        avgLoss = (avgLoss * (period - 1)) / period;
                    }
                    else {
                        calcFirstAvgs(i, period);
                    }
                }
                else {
                    if (i > period) {
                        avgGain = (avgGain * (period - 1)) / period;
                        avgLoss = ((avgLoss * (period - 1)) + (lastClose - cb.getClose())) / period;
                    }
                    else {
                        calcFirstAvgs(i, period);
                    }
                }

                // In float arithmetic a zero average loss makes Rs infinite and the RSI 100. If
                // both averages are zero, Rs is NaN and the RSI is taken as the neutral 50.
                final float Rs = avgGain / avgLoss;
                lastClose = cb.getClose();

                // Example: Rs 3 gives 100 - 100 / 4 = 75.
                fys[i] = Float.isNaN(Rs) ? 50f : 100 - (100 / (1 + Rs));
            }

        }
    }

    @Override
    public void checkLimits() {
        if ((cEngine != null) && (fys != null)) {
            final int period = this.getPeriod();

            resetLimits();

            int i = Math.max(cEngine.startDrawIndex, period);

            while ((i < cEngine.endDrawIndex) && (i < fys.length)) {
                checkLimits(this.fys[i]);
                i++;
            }

            calculateAxisLimits();
        }
    }

    @Override
    public void mapValues() {
        final int period = this.getPeriod();
        int i = Math.max(cEngine.startDrawIndex, period);
        while ((i < cEngine.endDrawIndex) && (i < ys.length)) {
            ys[i] = mapToYAxis(fys[i]);
            i++;
        }
    }

    /**
     * Calculate rsi initial values.
     * 
     * @param i
     *            the index of the first bar with a full period behind it
     * @param period
     *            the period
     */
    private void calcFirstAvgs(final int i, final int period) {
        // Sums period changes across closes i - period through i. The first step compares a bar
        // with itself and adds 0. Example, period 3 with closes 10, 11, 10, 12: gains total 3 and
        // losses 1, giving averages 1 and 1/3.
        avgGain = 0;
        avgLoss = 0;

        float lastClose = cEngine.metabars[i - period].getClose();
        for (int j = i - period; j <= i; j++) {

            final ChartBar cb = cEngine.metabars[j];
            // Unchanged closes fall into the gain branch and add 0.
            if (lastClose > cb.getClose()) {
                avgLoss += lastClose - cb.getClose();
            }
            else {
                avgGain += cb.getClose() - lastClose;
            }
            lastClose = cb.getClose();
        }
        avgGain = avgGain / period;
        avgLoss = avgLoss / period;
    }

    @Override
    public void setActive(final boolean active) {
        super.setActive(active);

        // fys is kept; ys being null makes the next performCalculations reallocate the pixel
        // arrays.
        if (!active) {
            xs = null;
            ys = null;
        }
    }

    /**
     * Snaps the axis to multiples of 20 that cover the data. Example: 23 to 87 gives ceil(64 / 20)
     * = 4 lines, lower 20 and upper 100.
     */
    public void calculateAxisLimits() {

        // Horizontal lines every 20 units
        yDiv = 20;
        numberOfHLines = (int) FloatMath.ceil((upperY - lowerY) / yDiv);
        lowerY = yDiv * FloatMath.floor(lowerY / yDiv);
        final float oldUpperY = upperY;
        upperY = lowerY + (numberOfHLines * yDiv);
        // Flooring the lower bound can leave the top short. Example: 35 to 62 gives 2 lines, lower
        // 20 and upper 60, so upper is raised to 80.
        if (upperY < oldUpperY) {
            upperY = upperY + yDiv;
        }
        heightY = upperY - lowerY;

    }

    @Override
    public String getDescriptor() {
        return "RSI(" + this.getPeriod() + ")";
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(final Context context) {
        return new RSIIndicatorSettings(context);
    }

    @Override
    public void setSettings(final ChartIndicatorSettings params) {
        if (!(params instanceof RSIIndicatorSettings)) {
            throw new IllegalArgumentException("Invalid parameters for RSI indicator");
        }
        settings = params;

    }

    protected int getPeriod() {
        return ((RSIIndicatorSettings) settings).getPeriod();
    }

    public String getName() {
        return "RSI";
    }

    /**
     * Settings for RSI.
     */
    public static class RSIIndicatorSettings extends LowerChartIndicatorSettings {
        /**
         * Create a new instance of the settings class.
         * 
         * @param context
         *            the android context needed to access system resources
         */
        public RSIIndicatorSettings(final Context context) {
            super(context, R.string.rsiPref);
        }

        /**
         * Get the specified period for the calculation.
         * 
         * @return period the period for the calculation
         */
        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(final Context context) {
            return new ChartParameter<?>[] {
            /* Period parameter */
                    new IntegerChartParameter(context, this.getKeyPrefix(), R.string.periodParam, context
                            .getResources().getInteger(R.integer.RSIPeriod), MAX_PERIOD,
                            MIN_PERIOD) };
        }
    }

}
