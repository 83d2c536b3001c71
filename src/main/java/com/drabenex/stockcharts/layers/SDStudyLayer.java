package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.IntegerChartParameter;
import com.drabenex.stockcharts.core.LowerChartIndicatorSettings;
import com.drabenex.stockcharts.util.MathUtil;

/**
 * Standard Deviation layer.
 */
public abstract class SDStudyLayer extends AStudyLayer {

    /** The Constant MIN_PERIOD. */
    private static final int MIN_PERIOD = 1;

    /** The Constant MAX_PERIOD. */
    private static final int MAX_PERIOD = 200;

    /** The x values. */
    protected int[] xs;

    /** The y values. */
    protected int[] ys;

    /** The standard deviation values. */
    private float[] sd;

    /** The index after the last mapped value. */
    protected int last;

    /**
     * Creates a new instance of SDStudyLayer.
     * 
     * @param context
     *            The Android context
     * @param cEngine
     *            - the chart engine that uses this layer
     */
    public SDStudyLayer(final ChartEngine cEngine, final Context context) {
        super(cEngine, context);
    }

    @Override
    public void performCalculations() {
        final int offset = cEngine.startCalcIndex;
        final int dif = cEngine.endCalcIndex - cEngine.startCalcIndex;
        int period = this.getPeriod();
        // Requires at least as many bars as the calculation range is long. If this check fails,
        // the previous sd stays and is drawn.
        if ((cEngine.metabars != null) && (cEngine.metabars.length != 0) && (cEngine.metabars.length >= dif)) {

            // The length and indexing of the result are set by MathUtil; the pixel arrays follow
            // its length.
            this.sd = MathUtil.calculateStandardDeviation(cEngine.metabars, period, cEngine.startCalcIndex, cEngine.endCalcIndex);

            if (sd != null) {
                // Pixel arrays are resized only when sd is non-null and its length differs.
                if ((this.ys == null) || (this.ys.length != sd.length)) {
                    this.xs = new int[sd.length];
                    this.ys = new int[sd.length];
                }
            }
        }
    }

    @Override
    public void checkLimits() {

        // Limits are cleared even when there is nothing to scan.
        this.resetLimits();

        if (this.sd != null) {
            int i = cEngine.startDrawIndex;
            // Bounded by sd's length in case the draw window extends past the calculated values.
            while ((i < cEngine.endDrawIndex) && (i < this.sd.length)) {
                this.checkLimits(this.sd[i]);
                i++;
            }
            super.performCalculations();

        }
    }

    @Override
    public void mapValues() {

        if (this.sd != null) {
            int i = cEngine.startDrawIndex;

            // Unlike the other layers, x positions are filled here during mapping rather than
            // during calculation.
            while ((i < cEngine.endDrawIndex) && (i < this.ys.length)) {
                this.ys[i] = this.mapToYAxis(this.sd[i]);
                this.xs[i] = cEngine.metabars[i].getStartX();
                i++;
            }
            // Equals startDrawIndex when nothing was mapped.
            this.last = i;
        }

    }

    @Override
    public void setActive(final boolean active) {
        super.setActive(active);

        // The values in sd are kept; ys being null forces new pixel arrays on the next
        // calculation.
        if (!active) {
            this.xs = null;
            this.ys = null;
        }
    }

    @Override
    public String getDescriptor() {

        return "StandardDeviation(" + this.getPeriod() + ")";

    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(final Context context) {
        return new SDIndicatorSettings(context);
    }

    @Override
    public void setSettings(final ChartIndicatorSettings params) {
        if (!(params instanceof SDIndicatorSettings)) {
            throw new IllegalArgumentException("Invalid parameters for CCI indicator");
        }
        settings = params;
    }

    /**
     * Get the layer name.
     * 
     * @return the name
     */
    public String getName() {
        return "SD";
    }

    /**
     * Get the period for the calculation.
     * 
     * @return the period
     */
    public int getPeriod() {
        return ((SDIndicatorSettings) this.settings).getPeriod();
    }

    /**
     * Settings for SD.
     */
    public static class SDIndicatorSettings extends LowerChartIndicatorSettings {
        /**
         * Create a new instance of the settings class.
         * 
         * @param context
         *            the android context needed to access system resources
         */
        public SDIndicatorSettings(final Context context) {
            super(context, R.string.sdPref);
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
                            .getResources().getInteger(R.integer.SDPeriod), MAX_PERIOD, MIN_PERIOD) };
        }
    }
}
