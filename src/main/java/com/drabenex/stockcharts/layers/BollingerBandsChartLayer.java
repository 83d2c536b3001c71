/*
 * Bollinger bands over the price chart: a simple moving average of the metabars, with bands k
 * standard deviations above and below it. BollingerIndicatorSettings holds the period and k.
 * performCalculations computes the per-bar deviations first, then runs the inherited
 * moving-average pass that fills xs and fys, then sizes the band arrays to match. checkLimits
 * widens the price space to hold both bands, and mapValues turns the centre line and both bands
 * into pixel rows.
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
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;
import com.drabenex.stockcharts.util.MathUtil;

public abstract class BollingerBandsChartLayer extends AMovingAverageChartLayer {
    public static class BollingerIndicatorSettings extends UpperChartIndicatorSettings {

        public BollingerIndicatorSettings(Context context) {
            super(context, R.string.bollingerPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {

            ChartParameter<?>[] result = new ChartParameter<?>[2];
            TypedValue tp = new TypedValue();

            // The default k is read raw from a dimension resource into a TypedValue and unwrapped
            // with getFloat below.
            context.getResources().getValue(R.dimen.BOLLINGERK, tp, false);

            // The default period comes from an integer resource. The 200 and 1 passed with it
            // equal MAX_PERIOD and MIN_PERIOD.
            result[0] = new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam,
                    Integer.valueOf(context.getResources().getInteger(R.integer.BOLLINGERPeriod)), Integer.valueOf(200),
                    Integer.valueOf(1));
            // The 10 and 1 passed here equal MAX_DEVIATIONS and MIN_DEVIATIONS.
            result[1] = new FloatChartParameter(context, getKeyPrefix(), R.string.stddevParam,
                    Float.valueOf(tp.getFloat()), Float.valueOf(10f), Float.valueOf(1f));

            return result;
        }

        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        public Float getK() {
            return ((FloatChartParameter) parameters[1]).getValue();
        }

    }

    private static final int MAX_PERIOD = 200;
    private static final int MIN_PERIOD = 1;
    private static final float MAX_DEVIATIONS = 10f;
    private static final float MIN_DEVIATIONS = 1f;

    protected int[] yslower;
    protected int[] ysupper;
    private float[] sd;

    public BollingerBandsChartLayer(ChartEngine settings, Context context) {
        super(settings, context);
    }

    @Override
    public void performCalculations() {
        if (!cEngine.hasData())
            return;
        // Starts one period before startCalcIndex, clamped at 0. For example, startCalcIndex 30
        // with period 20 gives 10, and startCalcIndex 5 gives 0.
        int start = cEngine.startCalcIndex - this.getPeriod();
        if (start < 0)
            start = 0;
        int end = cEngine.endCalcIndex;
        // Returns early when there are fewer metabars than endCalcIndex, and any arrays from an
        // earlier pass are left as they were.
        if (cEngine.metabars == null || cEngine.metabars.length == 0 || cEngine.metabars.length < end)
            return;
        // sd is computed before the moving-average pass, so both are ready for checkLimits and
        // mapValues.
        sd = MathUtil.calculateStandardDeviation(cEngine.metabars, this.getPeriod(), start, cEngine.endCalcIndex);
        super.performCalculations();
        // The band arrays follow xs, which the superclass sizes to endCalcIndex - 1.
        if (xs != null && (ysupper == null || ysupper.length != xs.length)) {
            ysupper = new int[xs.length];
            yslower = new int[xs.length];
        }

    }

    @Override
    public void mapValues() {
        if (!cEngine.hasData())
            return;
        if (fys == null || sd == null)
            return;
        int end = cEngine.endDrawIndex;

        float k = this.getK();
        float ny;
        for (int i = cEngine.startDrawIndex; i < end; i++) {
            if (i >= fys.length)
                break;
            ny = fys[i];
            // Example: average 50, sd 2 and k 2 map 46 into ysupper, 54 into yslower and 50 into
            // ys.
            ysupper[i] = cSpace.mapToYAxis(ny - sd[i] * k);
            yslower[i] = cSpace.mapToYAxis(ny + sd[i] * k);
            ys[i] = cSpace.mapToYAxis(ny);
        }
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // After the superclass clears xs, ys and fys, the band arrays are dropped too. sd is kept,
        // but mapValues and checkLimits stop at their null-fys check.
        if (!active) {
            xs = null;
            ys = null;
            ysupper = null;
            yslower = null;
        }
    }

    @Override
    public String getDescriptor() {
        // For example, period 20 and k 2 give "Bollinger(20, 2.0)", since k is a Float.
        return "Bollinger(" + this.getPeriod() + ", " + this.getK() + ")";
    }

    @Override
    protected float calculateMA(int startIndex, float last) {
        // The centre line is the simple moving average over getPeriod bars, continued from the
        // previous value.
        return MathUtil.calculateSMA(cEngine.metabars, startIndex, last, this.getPeriod());
    }

    @Override
    public void checkLimits() {
        if (fys == null || sd == null)
            return;
        float k = this.getK();
        // Bounded by the shorter of fys and sd so that neither array is read past its end.
        int m = Math.min(fys.length, sd.length);

        int end = Math.min(cEngine.endDrawIndex, m);

        for (int i = cEngine.startDrawIndex; i < end; i++) {
            cSpace.checkLimits(fys[i] + sd[i] * k);
            cSpace.checkLimits(fys[i] - sd[i] * k);
        }
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(Context context) {

        return new BollingerIndicatorSettings(context);
    }

    @Override
    public void setSettings(ChartIndicatorSettings params) {

        // Other types are rejected because getPeriod and getK cast settings to
        // BollingerIndicatorSettings.
        if (!(params instanceof BollingerIndicatorSettings))
            throw new IllegalArgumentException("Invalid parameters for Bollinger indicator");
        this.settings = params;
    }

    @Override
    protected int getPeriod() {
        return ((BollingerIndicatorSettings) settings).getPeriod();
    }

    protected float getK() {
        return ((BollingerIndicatorSettings) settings).getK();
    }

    public String getName() {
        return "Bollinger";
    }
}
