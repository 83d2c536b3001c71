/*
 * Computes On Balance Volume as a lower study with its own y range. performCalculations starts
 * from the first bar's volume and, for each later bar, adds, subtracts or carries the running
 * total depending on how the close moved. checkLimits fits the panel's range to the visible
 * totals, and mapValues converts them to pixel rows in ys.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.LowerChartIndicatorSettings;
import com.drabenex.stockcharts.core.MetaChartBar;

/**
 * This class extends from AStudyLayer to create an On Balance Volume chart
 * layer with a specialized getDescriptor() and getDefaultSettings()
 * 
 */
public abstract class OnBalanceVolumeStudyLayer extends AStudyLayer {

    // Draw values
    protected int[] xs;
    protected int[] ys;

    protected float[] OBVs;

    /**
     * Constructor from
     * {@link AStudyLayer#AStudyLayer(ChartEngine, Context)}
     * 
     * @param cSettings The Chart settings
     * @param context The view context
     */
    public OnBalanceVolumeStudyLayer(ChartEngine cSettings, Context context) {
        super(cSettings, context);

    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        if (!active) {
            xs = null;
            ys = null;
            OBVs = null;
        }
    }

    @Override
    public void performCalculations() {
        int start, s;
        if (cEngine.hasData() && cEngine.metabars != null
                && cEngine.metabars.length != 0) {
            start = cEngine.startCalcIndex;
            s = cEngine.endCalcIndex;

            // The arrays are sized to endCalcIndex and indexed by bar, and they are rebuilt only
            // when that size changes or after setActive(false) has nulled them.
            if (xs == null || xs.length != s) {
                ys = new int[s];
                xs = new int[s];
                OBVs = new float[s];
            }

            // The range is reset to opposite extremes so the first value checked sets both bounds.
            lowerY = Float.MAX_VALUE;
            upperY = -Float.MAX_VALUE;

            // An empty or inverted calculation range, or too few bars, leaves the freshly sized
            // arrays untouched.
            if (cEngine.metabars == null || cEngine.metabars.length == 0
                    || cEngine.metabars.length < s || cEngine.endCalcIndex == 0
                    || cEngine.startCalcIndex >= cEngine.endCalcIndex) {
                return;
            }
            // The running total always starts at bar 0, whatever startCalcIndex is.
            MetaChartBar prevBar = cEngine.metabars[0];
            xs[0] = prevBar.getStartX();
            OBVs[0] = prevBar.getVolume();

            for (int i = 1; i < s; i++) {
                MetaChartBar bar = cEngine.metabars[i];
                // For example, with volumes 100, 50 and 30 and closes 10, 11 and 10.5, the totals
                // are 100, 150 and then 120.
                if (prevBar.getClose() < bar.getClose()) {
                    OBVs[i] = OBVs[i - 1] + bar.getVolume();
                } else if (prevBar.getClose() > bar.getClose()) {
                    OBVs[i] = OBVs[i - 1] - bar.getVolume();
                } else {
                    OBVs[i] = OBVs[i - 1];
                }
                xs[i] = bar.getStartX();
                prevBar = bar;
            }
        }
    }

    @Override
    public void checkLimits() {
        if (cEngine.metabars != null && cEngine.metabars.length != 0) {
            // The panel's limits are rebuilt only when bars exist, and only from totals inside the
            // draw window.
            resetLimits();
            for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex
                    && i < OBVs.length; i++) {
                checkLimits(OBVs[i]);
            }
            super.performCalculations();
        }
    }

    @Override
    public void mapValues() {
        if(ys == null) return;
        for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex
                && i < ys.length; i++) {
            // The study's own mapToYAxis is used rather than the shared chart space.
            ys[i] = mapToYAxis(OBVs[i]);
        }
    }


    @Override
    public String getDescriptor() {
        return "On Balance Volume";
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(Context context) {
        return new OBVChartIndicatorSettings(context);
    }

    /**
     * Settings for the On Balance Volume Indicator. It has no parameters.
     * 
     */
    public static class OBVChartIndicatorSettings extends
            LowerChartIndicatorSettings {

        public OBVChartIndicatorSettings(Context context) {
            super(context, R.string.obvPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            ChartParameter<?>[] params = {};
            return params;
        }

    }

}
