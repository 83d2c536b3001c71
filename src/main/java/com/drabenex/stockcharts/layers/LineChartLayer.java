package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.BarType;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;

/**
 * This class implements the line chart layer. Only bars of type
 * {@link BarType#BAR_NORMAL} are taken into account for the limits.
 * 
 */
public abstract class LineChartLayer extends AChartLayer {

    protected int[] xs;
    protected int[] ys;

    /**
     * Constructor from
     * {@link AChartLayer#AChartLayer(ChartEngine, Context)}
     */
    public LineChartLayer(ChartEngine settings,
            Context context) {
        super(settings, context);
    }

    @Override
    public void performCalculations() {
        if (cEngine.hasData() && cEngine.startCalcIndex >= 0) {

            // Size is the larger of the calc end and the draw end, capped at the bar count. This
            // lets mapValues write up to the draw end without going past the bars.
            int size = Math.min(Math.max(cEngine.endCalcIndex, getEndDrawIndex()), getMetaBars().length);
            // The arrays are reused while the size stays the same and are replaced only when it
            // changes.
            if (ys == null || ys.length != size) {
                ys = new int[size];
                xs = new int[size];
            }
        }

    }

    /**
     * Retrieves the index of the first bar to be drawn.
     * 
     * @return The index of the first bar to be drawn
     */
    protected int getStartDrawIndex() {
        return cEngine.startDrawIndex;
    }

    /**
     * Retrieves the index of the last bar to be drawn.
     * 
     * @return The index of the last bar to be drawn.
     */
    protected int getEndDrawIndex() {
        return cEngine.endDrawIndex;
    }

    @Override
    public void checkLimits() {
        ChartBar[] metabars = getMetaBars();
        if (metabars != null && cEngine.startDrawIndex >= 0) {

            for (int i = getStartDrawIndex(); i < getEndDrawIndex()
                    && i < metabars.length; i++) {
                ChartBar bar = metabars[i];
                // Only normal bars widen the y limits, so other bar types cannot stretch the price
                // axis.
                if (bar.getType() == BarType.BAR_NORMAL)
                    cSpace.checkLimits(bar.getClose());
            }
        }

    }

    @Override
    public void mapValues() {
        MetaChartBar[] metabars = getMetaBars();
        if (metabars != null && xs != null) {
            // The bounds on xs and metabars stop an end draw index beyond either array from
            // overrunning it.
            for (int i = getStartDrawIndex(); i <= getEndDrawIndex()
                    && i < xs.length && i < metabars.length; i++) {
                xs[i] = metabars[i].getStartX();
                ys[i] = cSpace.mapToYAxis(metabars[i].getClose());
            }
        }
    }

    /**
     * Returns the metabars to be used. The returned array can be null.
     * 
     * @return The metabar list
     */
    protected MetaChartBar[] getMetaBars() {
        return cEngine.metabars;
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        // Dropping the arrays frees them while the layer is inactive. Because ys is then null, the
        // next performCalculations allocates them again.
        if (!active) {
            xs = null;
            ys = null;
        }
    }

    @Override
    public ChartIndicatorSettings getDefaultSettings(Context context) {
        return new LineChartIndicatorSettings(context);
    }

    private class LineChartIndicatorSettings extends UpperChartIndicatorSettings {

        public LineChartIndicatorSettings(Context context) {
            super(context, R.string.linePref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // The line chart has no configurable parameters.
            ChartParameter<?>[] params = {};
            return params;
        }

    }

}
