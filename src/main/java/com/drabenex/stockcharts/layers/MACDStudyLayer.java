/*
 * Computes a MACD study in its own lower panel with its own y range. performCalculations runs two
 * EMAs over the bars with the low and high periods, takes their difference as the MACD line,
 * smooths that line with a signal EMA, and keeps the gap between the two as a histogram, all as
 * floats. checkLimits then sets the panel's range from the three float series, and mapValues turns
 * them into pixel rows. The periods come from MACDIndicatorSettings, which is why setSettings only
 * accepts that type.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.LowerChartIndicatorSettings;
import com.drabenex.stockcharts.util.MathUtil;

public abstract class MACDStudyLayer extends AStudyLayer {

    private static final int MIN_PERIOD = 1;
    private static final int MAX_PERIOD = 200;

    protected int[] xs;
    protected int[] signalYs;
    protected int[] macdYs;
    protected int[] histYs;

    private float[] fSignalYs;
    private float[] fMacdYs;
    private float[] fHistYs;

    public MACDStudyLayer(ChartEngine settings, Context context) {
        super(settings, context);
    }

    @Override
    public void performCalculations() {
        if (cEngine.hasData()) {
            int lowPeriod = getLowPeriod();
            int highPeriod = getHighPeriod();
            int signalPeriod = getSignalPeriod();
            int m = 0;

            if (cEngine.metabars != null) {
                m = cEngine.metabars.length;
            }
            // s never exceeds the number of bars, even when endCalcIndex runs past them.
            int s = Math.min(cEngine.endCalcIndex, m);

            // The loop starts at bar 1, so each array holds s-1 entries and entry k belongs to bar
            // k+1. The s > 0 test keeps a size of -1 from being requested.
            if ((xs == null || xs.length != s - 1) && s > 0) {
                xs = new int[s - 1];
                signalYs = new int[s - 1];
                macdYs = new int[s - 1];
                histYs = new int[s - 1];
                fSignalYs = new float[s - 1];
                fMacdYs = new float[s - 1];
                fHistYs = new float[s - 1];
            }
            // Opposite extremes make the first checked value set both bounds.
            lowerY = Float.MAX_VALUE;
            upperY = -Float.MAX_VALUE;

            float lastLow = 0;
            float lastHigh = 0;
            float lastSignal = 0;

            // Each running EMA is seeded with 0 and carried from bar to bar through lastLow,
            // lastHigh and lastSignal.
            for (int i = 1; i < s; i++) {
                xs[i - 1] = cEngine.metabars[i].getStartX();
                lastLow = MathUtil.calculateEMA(cEngine.metabars, i, lastLow,
                        lowPeriod);
                lastHigh = MathUtil.calculateEMA(cEngine.metabars, i, lastHigh,
                        highPeriod);

                float lastmacd = lastLow - lastHigh;

                // The signal is an EMA of the MACD values themselves, through the overload that
                // takes a value instead of the bar array.
                lastSignal = MathUtil.calculateEMA(i, lastSignal,
                        signalPeriod, lastmacd);

                // For example, if the low EMA is 12.5 and the high EMA is 12.0, the MACD is 0.5. A
                // signal of 0.3 then gives a histogram value of 0.2.
                float lastHist = lastmacd - lastSignal;

                fMacdYs[i - 1] = lastmacd;
                fSignalYs[i - 1] = lastSignal;
                fHistYs[i - 1] = lastHist;

            }

        }
    }

    @Override
    public void checkLimits() {
        // The range is rebuilt from scratch on every call and covers all three series, so the
        // lines and bars share one scale.
        resetLimits();
        if(fMacdYs == null) return;
        for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex
                && i < fMacdYs.length; i++) {
            checkLimits(fMacdYs[i]);
            checkLimits(fSignalYs[i]);
            checkLimits(fHistYs[i]);
        }
        super.performCalculations();
    }

    @Override
    public void mapValues() {
        int s = cEngine.endDrawIndex;
        if(macdYs == null) return;
        for (int i = cEngine.startDrawIndex; i < s && i < macdYs.length; i++) {
            macdYs[i] = mapToYAxis(fMacdYs[i]);
            signalYs[i] = mapToYAxis(fSignalYs[i]);
            // The MACD and signal lines go through mapToYAxis, while the histogram goes through
            // getYValue.
            histYs[i] = getYValue(fHistYs[i]);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            xs = null;
            signalYs = null;
            macdYs = null;
            histYs = null;
            fSignalYs = null;
            fMacdYs = null;
            fHistYs = null;
        }
    }

    @Override
    public String getDescriptor() {
        // With periods 12, 26 and 9 this yields "MACD(12,26,9)".
        return "MACD(" + getLowPeriod() + "," + getHighPeriod() + ","
                + getSignalPeriod() + ")";
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(Context context) {
        return new MACDIndicatorSettings(context);
    }

    @Override
    public void setSettings(ChartIndicatorSettings params) {
        // The period getters below cast settings to MACDIndicatorSettings, so any other type is
        // refused here. The two subclasses pass this check.
        if (!(params instanceof MACDIndicatorSettings))
            throw new IllegalArgumentException("Invalid parameters for "
                    + "MACD indicator");
        this.settings = params;
    }

    protected int getSignalPeriod() {
        return ((MACDIndicatorSettings) settings).getSignalPeriod();
    }

    protected int getHighPeriod() {
        return ((MACDIndicatorSettings) settings).getHighPeriod();
    }

    protected int getLowPeriod() {
        return ((MACDIndicatorSettings) settings).getLowPeriod();
    }

    public String getName() {
        return "MACD";
    }

    public static class MACDIndicatorSettings extends LowerChartIndicatorSettings {

        public MACDIndicatorSettings(Context context) {
            super(context, R.string.macdPref);
        }

        public MACDIndicatorSettings(Context context, int resource) {
            super(context, resource);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // The getters read these by position: 0 is the short period, 1 is the long period and
            // 2 is the signal period. Each default comes from an integer resource, with 200 and 1
            // passed as the maximum and minimum.
            ChartParameter<?>[] params = new ChartParameter<?>[] {
                    new IntegerChartParameter(context, getKeyPrefix(),
                            R.string.shortPeriodParam, context.getResources()
                                    .getInteger(R.integer.MACDLowPeriod),
                            MAX_PERIOD, MIN_PERIOD),
                    new IntegerChartParameter(context, getKeyPrefix(),
                            R.string.longPeriodParam, context.getResources()
                                    .getInteger(R.integer.MACDHighPeriod),
                            MAX_PERIOD, MIN_PERIOD),
                    new IntegerChartParameter(context, getKeyPrefix(),
                            R.string.emaPeriodParam, context.getResources()
                                    .getInteger(R.integer.MACDSignalPeriod),
                            MAX_PERIOD, MIN_PERIOD) };

            return params;
        }

        /**
         * Returns the short period set in the settings
         */
        public Integer getLowPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        /**
         * Returns the long period set in the settings
         */
        public Integer getHighPeriod() {
            return ((IntegerChartParameter) parameters[1]).getValue();
        }

        /**
         * Returns the signal period set in the settings
         */
        public Integer getSignalPeriod() {
            return ((IntegerChartParameter) parameters[2]).getValue();
        }

    }

    /**
     * This subclass and MACDHISTIndicatorSettings only change the preference resource, so they
     * keep the same three parameters under a different key prefix.
     */
    public static class MACDLINESIndicatorSettings extends MACDIndicatorSettings {

        public MACDLINESIndicatorSettings(Context context) {
            super(context, R.string.macdLinesPref);
        }

    }

    public static class MACDHISTIndicatorSettings extends MACDIndicatorSettings {

        public MACDHISTIndicatorSettings(Context context) {
            super(context, R.string.macdHistPref);
        }

    }

}
