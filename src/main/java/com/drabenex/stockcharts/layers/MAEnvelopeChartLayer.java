/*
 * Draws two bands around a simple moving average of the bars, one a set percent above it and one
 * the same percent below. performCalculations builds the average with MathUtil and stores both
 * band values and each bar's start x in arrays indexed by bar. checkLimits widens the shared chart
 * space so both bands fit, and mapValues converts the visible band values to pixel rows. The
 * period and percent are read from MAENVIndicatorSettings.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;
import android.util.TypedValue;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.FloatChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;
import com.drabenex.stockcharts.util.MathUtil;

/**
 * This class handles the Moving average envelope indicator A Moving average
 * envelope indicator has a line that follows the Moving average line plus
 * percent over the top and bottom of the MA
 */
public abstract class MAEnvelopeChartLayer extends AChartLayer {

    private static final float MAX_PERCENT = 20;
    private static final float MIN_PERCENT = 1;

    private static final int MIN_PERIOD = 1;
    private static final int MAX_PERIOD = 200;

    // Draw values
    protected int[] xs;
    protected int[] ysUpper;
    protected int[] ysLower;

    private float[] upperEnvelope;
    private float[] lowerEnvelope;

    /**
     * @param cSettings The chart settings
     * @param context The view context
     */
    public MAEnvelopeChartLayer(ChartEngine cSettings, Context context) {
        super(cSettings, context);

    }

    @Override
    public void performCalculations() {
        if (cEngine.hasData()) {
            float percent = getPercent();
            int period = getPeriod();
            int start, s;
            start = cEngine.startCalcIndex;
            s = cEngine.endCalcIndex;
            // Reallocation is keyed on the length of xs. Because setActive(false) nulls xs, the
            // next calculation rebuilds all five arrays.
            if (xs == null || xs.length != s) {
                ysUpper = new int[s];
                ysLower = new int[s];
                xs = new int[s];
                upperEnvelope = new float[s];
                lowerEnvelope = new float[s];
            }
            // Without enough bars to cover endCalcIndex, this returns and leaves whatever the band
            // arrays already held.
            if (cEngine.metabars == null || cEngine.metabars.length == 0
                    || cEngine.metabars.length < s)
                return;

            float sma = 0;
            // Every bar from 0 up to s is calculated. The previous average is passed back into
            // calculateSMA at each step.
            for (int i = 0; i < s; i++) {
                MetaChartBar bar = cEngine.metabars[i];

                sma = MathUtil.calculateSMA(cEngine.metabars, i, sma, period);
                // For example, an average of 50 with a percent of 2.5 gives an upper band of 51.25
                // and a lower band of 48.75.
                upperEnvelope[i] = sma + (sma * percent / 100);
                lowerEnvelope[i] = sma - (sma * percent / 100);
                xs[i] = bar.getStartX();
            }

        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            xs = null;
            ysUpper = null;
            ysLower = null;
        }

    }

    @Override
    public void mapValues() {
        if (cEngine.hasData()) {
            int s = cEngine.endDrawIndex;
            // The draw window is cut at the array length, so indices past the calculated range are
            // never read.
            for (int i = cEngine.startDrawIndex; i < s
                    && i < ysUpper.length; i++) {
                ysUpper[i] = cSpace.mapToYAxis(upperEnvelope[i]);
                ysLower[i] = cSpace.mapToYAxis(lowerEnvelope[i]);
            }
        }
    }

    @Override
    public void checkLimits() {
        // With no bars there are no band values to check, so the chart space limits are left
        // alone.
        if (cEngine.metabars == null || cEngine.metabars.length == 0) {
            return;
        }
        int s = cEngine.endDrawIndex;
        // Both bands widen the shared y range, so the lower band can pull the chart's floor below
        // the price bars.
        for (int i = cEngine.startDrawIndex; i < s
                && i < upperEnvelope.length; i++) {
            cSpace.checkLimits(upperEnvelope[i]);
            cSpace.checkLimits(lowerEnvelope[i]);
        }
        super.performCalculations();
    }

    @Override
    public String getDescriptor() {
        // With period 20 and percent 2.5 this reads "MA Envelope(20,2.5)".
        return "MA Envelope(" + getPeriod() + "," + getPercent() + ")";
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(Context context) {
        return new MAENVIndicatorSettings(context);
    }

    @Override
    public void setSettings(ChartIndicatorSettings params) {
        // getPeriod and getPercent cast settings to MAENVIndicatorSettings, so only that type is
        // accepted.
        if (!(params instanceof MAENVIndicatorSettings))
            throw new IllegalArgumentException("Invalid parameters for "
                    + "MAENV indicator");
        this.settings = params;
    }

    protected int getPeriod() {
        return ((MAENVIndicatorSettings) settings).getPeriod();
    }

    protected float getPercent() {
        return ((MAENVIndicatorSettings) settings).getPercent();
    }

    public String getName() {
        return "MA Envelope";
    }

    /**
     * Settings used by the {@link MAEnvelopeChartLayer}
     * 
     */
    public static class MAENVIndicatorSettings extends UpperChartIndicatorSettings {

        public MAENVIndicatorSettings(Context context) {
            super(context, R.string.maenvPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // The default percent is a float dimension resource. It is read into a TypedValue
            // without resolving references and taken out with getFloat.
            TypedValue tp = new TypedValue();
            context.getResources().getValue(R.dimen.MAENVPercent, tp, false);
            // The getters read these by position: 0 is the integer period, bounded by 200 and 1,
            // and 1 is the float percent, bounded by 20 and 1.
            ChartParameter<?>[] params = new ChartParameter<?>[] {
                    new IntegerChartParameter(context, getKeyPrefix(),
                            R.string.periodParam, context.getResources()
                                    .getInteger(R.integer.MAENVPeriod),
                            MAX_PERIOD, MIN_PERIOD),
                    new FloatChartParameter(context, getKeyPrefix(),
                            R.string.percentParam, tp.getFloat(),
                            MAX_PERCENT, MIN_PERCENT) };

            return params;
        }

        /**
         * @return the period
         */
        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        public Float getPercent() {
            return ((FloatChartParameter) parameters[1]).getValue();
        }

    }

}
