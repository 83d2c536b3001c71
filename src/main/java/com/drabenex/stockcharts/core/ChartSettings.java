package com.drabenex.stockcharts.core;

import android.content.Context;
import android.util.SparseArray;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.layers.BollingerBandsChartLayer;
import com.drabenex.stockcharts.layers.CCIStudyLayer;
import com.drabenex.stockcharts.layers.DMIStudyLayer;
import com.drabenex.stockcharts.layers.FullStochasticStudyLayer;
import com.drabenex.stockcharts.layers.LinearRegressionChartLayer;
import com.drabenex.stockcharts.layers.MACDStudyLayer;
import com.drabenex.stockcharts.layers.MAEnvelopeChartLayer;
import com.drabenex.stockcharts.layers.OnBalanceVolumeStudyLayer;
import com.drabenex.stockcharts.layers.ParabolicSARChartLayer;
import com.drabenex.stockcharts.layers.PriceChannelChartLayer;
import com.drabenex.stockcharts.layers.RSIIndexStudyLayer;
import com.drabenex.stockcharts.layers.SDStudyLayer;
import com.drabenex.stockcharts.layers.UltimateOscillatorStudyLayer;
import com.drabenex.stockcharts.layers.WilliamsStudyLayer;
import com.drabenex.stockcharts.painters.EMAChartPainter;
import com.drabenex.stockcharts.painters.SMAChartPainter;
import com.drabenex.stockcharts.painters.VolumeChartPainter;

import java.util.HashMap;

/**
 * Contains all the visible settings in the chart to be able to recreate the view identically
 * even between sessions.
 * 
 */
public class ChartSettings implements ChartInfo {
    /**
     * 1 day time period value.
     */
    public static final int PERIOD_1D = 1;
    /**
     * 5 days time period value.
     */
    public static final int PERIOD_5D = 2;
    /**
     * 1 month time period value.
     */
    public static final int PERIOD_1M = 3;
    /**
     * 3 months time period value.
     */
    public static final int PERIOD_3M = 4;
    /**
     * 6 months time period value.
     */
    public static final int PERIOD_6M = 5;
    /**
     * 1 year time period value.
     */
    public static final int PERIOD_1Y = 6;
    /**
     * 5 years time period value.
     */
    public static final int PERIOD_5Y = 7;

    /**
     * Null by default, meaning no comparison symbol until one is set or loaded.
     */
    private StringChartParameter comparison;

    /**
     * Holds one of the PERIOD_* constants, which also key periodFrequencies, so the two must stay
     * in step.
     */
    private IntegerChartParameter period;
    private SparseArray<IntegerChartParameter> periodFrequencies;
    private IntegerChartParameter style;
    private IntegerChartParameter axisType;
    private IntegerChartParameter scaleType;

    private HashMap<UpperIndicator, ChartIndicatorSettings> upperIndicators;
    private HashMap<LowerIndicator, ChartIndicatorSettings> lowerIndicators;

    /**
     * Creates a ChartSettings object bound to the specified context. This context will be used
     * to save and load the settings.
     * @param context The context that will be used to save and load the settings from.
     */
    public ChartSettings(Context context) {
        period = new IntegerChartParameter(context, R.string.periodTypePref, PERIOD_1D, PERIOD_1D, PERIOD_5Y);
        // Style, axis type and scale type are stored as enum ordinals; reordering or inserting
        // constants changes what previously saved values mean.
        style = new IntegerChartParameter(context, R.string.stylePref, ChartStyle.LINE.ordinal(), 0, ChartStyle.values().length);
        axisType = new IntegerChartParameter(context, R.string.axisTypePref, AxisType.ABSOLUTE.ordinal(), 0, AxisType.values().length);
        scaleType = new IntegerChartParameter(context, R.string.scaleTypePref, ScaleType.LINEAR.ordinal(), 0, ScaleType.values().length);
        comparison = new StringChartParameter(context, R.string.comparisonPref, null);

        // Upper Indicator Initializations
        upperIndicators = new HashMap<UpperIndicator, ChartIndicatorSettings>();
        // Every indicator needs an entry: accept visits each value, and reset uses the VOLUME
        // settings without a null check.
        upperIndicators.put(UpperIndicator.BOLLINGER, new BollingerBandsChartLayer.BollingerIndicatorSettings(context));
        upperIndicators.put(UpperIndicator.EMA, new EMAChartPainter.EMAIndicatorSettings(context));
        upperIndicators.put(UpperIndicator.LREG, new LinearRegressionChartLayer.LRGChartIndicatorSettings(context));
        upperIndicators.put(UpperIndicator.MAENV, new MAEnvelopeChartLayer.MAENVIndicatorSettings(context));
        upperIndicators.put(UpperIndicator.PCHANNEL, new PriceChannelChartLayer.PriceChannelIndicatorSettings(context));
        upperIndicators.put(UpperIndicator.PSAR, new ParabolicSARChartLayer.PSARIndicatorSettings(context));
        upperIndicators.put(UpperIndicator.SMA, new SMAChartPainter.SMAIndicatorSettings(context));
        upperIndicators.put(UpperIndicator.VOLUME, new VolumeChartPainter.VolumeCIndicatorSettings(context));

        // Lower Indicator Initializations
        lowerIndicators = new HashMap<LowerIndicator, ChartIndicatorSettings>();
        lowerIndicators.put(LowerIndicator.CCI, new CCIStudyLayer.CCIIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.DMI, new DMIStudyLayer.DMIIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.FASTSTOCH, new FullStochasticStudyLayer.FastStochasticIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.FULLSTOCH, new FullStochasticStudyLayer.FullStochasticIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.MACD, new MACDStudyLayer.MACDIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.MACDHIST, new MACDStudyLayer.MACDHISTIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.MACDLINES, new MACDStudyLayer.MACDLINESIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.OBV, new OnBalanceVolumeStudyLayer.OBVChartIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.RSI, new RSIIndexStudyLayer.RSIIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.SD, new SDStudyLayer.SDIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.SLOWSTOCH, new FullStochasticStudyLayer.SlowStochasticIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.UO, new UltimateOscillatorStudyLayer.UOIndicatorSettings(context));
        lowerIndicators.put(LowerIndicator.WILLIAMS, new WilliamsStudyLayer.WilliamsIndicatorSettings(context));

        // Initialize all frequencies for the available periods
        periodFrequencies = new SparseArray<IntegerChartParameter>();
        // Arguments are default, maximum, minimum: for 5D the default frequency is 5 within 1 to
        // 60.
        periodFrequencies.put(PERIOD_1D, new IntegerChartParameter(context, R.string.frequency1d, 1, 30, 1));
        periodFrequencies.put(PERIOD_5D, new IntegerChartParameter(context, R.string.frequency5d, 5, 60, 1));
        periodFrequencies.put(PERIOD_1M, new IntegerChartParameter(context, R.string.frequency1m, 1, 5, 1));
        periodFrequencies.put(PERIOD_3M, new IntegerChartParameter(context, R.string.frequency3m, 1, 15, 1));
        periodFrequencies.put(PERIOD_6M, new IntegerChartParameter(context, R.string.frequency6m, 1, 30, 1));
        periodFrequencies.put(PERIOD_1Y, new IntegerChartParameter(context, R.string.frequency1y, 1, 45, 1));
        periodFrequencies.put(PERIOD_5Y, new IntegerChartParameter(context, R.string.frequency5y, 1, 180, 1));
    }

    public void setPeriodFrequency(int period, int frequency) {
        // A period outside the PERIOD_* constants has no entry, so get returns null and this
        // throws NullPointerException.
        periodFrequencies.get(period).setValue(frequency);
    }

    public int getFrequencyForPeriod(int period) {
        // An unknown period throws NullPointerException here as well.
        return periodFrequencies.get(period).getValue();
    }

    public void setComparison(String symbol) {
        comparison.setValue(symbol);
    }

    public String getComparison() {
        return comparison.getValue();
    }

    /**
     * Returns the current upper indicator's settings.
     * @param indicator The indicator for which the settings are required.
     * @return The upper indicator settings or null if none found.
     */
    public ChartIndicatorSettings getUpperIndicatorSettings(UpperIndicator indicator) {
        return upperIndicators.get(indicator);
    }

    /**
     * Sets the upper chart indicator's settings.
     * @param indicator The indicator for which to update the settings.
     * @param settings The settings to attach to the specified indicator.
     */
    public void setUpperIndicatorSettings(UpperIndicator indicator, ChartIndicatorSettings settings) {
        // Replaces the entry; a null settings object would make the next accept throw while
        // visiting indicators.
        upperIndicators.put(indicator, settings);
    }

    /**
     * Returns the current lower indicator's settings.
     * @param indicator The indicator for which the settings are required.
     * @return The lower indicator settings or null if none found.
     */
    public ChartIndicatorSettings getLowerIndicatorSettings(LowerIndicator indicator) {
        return lowerIndicators.get(indicator);
    }

    /**
     * Sets the lower chart indicator's settings.
     * @param indicator The indicator for which to update the settings.
     * @param settings The settings to attach to the specified indicator.
     */
    public void setLowerIndicatorSettings(LowerIndicator indicator, ChartIndicatorSettings settings) {
        // As with the upper map, null here breaks accept.
        lowerIndicators.put(indicator, settings);
    }

    /**
     * Returns the current chart style.
     * @return The current chart style.
     */
    public ChartStyle getChartStyle() {
        // The stored ordinal indexes values() directly; a value outside 0 to length-1 throws
        // ArrayIndexOutOfBoundsException.
        return ChartStyle.values()[style.getValue()];
    }

    /**
     * Sets the chart style.
     * @param type The style to use.
     */
    public void setChartStyle(ChartStyle type) {
        this.style.setValue(type.ordinal());
    }

    /**
     * Returns the current chart period. This must be one of the PERIOD_* constants in this class.
     * For example, a 1D period will return 1.
     * @return The chart period. eg: 1D.
     */
    public int getPeriod() {
        return period.getValue();
    }

    /**
     * Sets the chart period. This must be one of the PERIOD_* constants in this class.
     * For example, a 1D period will be set to 1.
     * @param period The new period to set. eg: 5D will be 2.
     */
    public void setPeriod(int period) {
        this.period.setValue(period);
    }

    /**
     * Returns the current chart axis type.
     * @return The current axis type.
     */
    public AxisType getAxisType() {
        // Same ordinal lookup and bounds rule as getChartStyle.
        return AxisType.values()[axisType.getValue()];
    }

    /**
     * Sets the chart axis type.
     * @param axisType The axis type to set.
     */
    public void setAxisType(AxisType axisType) {
        this.axisType.setValue(axisType.ordinal());
    }

    /**
     * Returns the current chart scale type.
     * @return The current scale type.
     */
    public ScaleType getScaleType() {
        return ScaleType.values()[scaleType.getValue()];
    }

    /**
     * Sets the chart scale type.
     * @param scaleType The scale type to set.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType.setValue(scaleType.ordinal());
    }

    /**
     * Returns the default settings for this chart. This can reset the settings of the current chart
     * or create a new one for the specified context.
     * @param context The context in which the settings will be created if needed.
     * @param isMutual Whether these settings are for a mutual or not.
     * @return A ChartSettings using the specified context with the default settings.
     */
    public static ChartSettings getDefaults(Context context, boolean isMutual) {
        // A fresh instance is built first so reset has every parameter and indicator in place to
        // overwrite.
        ChartSettings cs = new ChartSettings(context);

        return cs.reset(isMutual);
    }

    /**
     * Resets the current chart to default values. Call this method when the settings from the
     * application need to be cleared and replaced by their default values.
     * @param isMutual Whether these settings are for a mutual or not.
     * @return this.
     */
    public ChartSettings reset(boolean isMutual) {
        // Defaults go to every parameter before the mutual overrides below, which the visitor
        // would otherwise overwrite.
        ChartDefaultLoaderVisitor cdlv = new ChartDefaultLoaderVisitor();
        accept(cdlv);

        if (isMutual) {
            setPeriod(PERIOD_3M);
            // Relies on the VOLUME entry created in the constructor.
            getUpperIndicatorSettings(UpperIndicator.VOLUME).setActive(false);
        }
        return this;
    }

    /**
     * Loads and returns the settings from the current context with the settings stored
     * in the SharedPreferences.
     * @param context The context that provides the SharedPreferences with the saved values.
     * @return A ChartSettings with the saved values.
     */
    public static ChartSettings loadSettings(Context context) {
        // The loader then replaces each value with the stored one, or the parameter's default when
        // nothing was saved.
        ChartSettings cs = new ChartSettings(context);
        ChartInfoLoaderVisitor cilv = new ChartInfoLoaderVisitor(context);
        cs.accept(cilv);
        return cs;
    }

    @Override
    public void accept(ChartInfoVisitor civ) {
        // Visiting order: scalar parameters, then indicators in HashMap iteration order, which is
        // unspecified, then frequencies in ascending period order. Visitors must not rely on the
        // order between indicators.
        period.accept(civ);
        style.accept(civ);
        axisType.accept(civ);
        scaleType.accept(civ);
        comparison.accept(civ);
        for (ChartIndicatorSettings entry : upperIndicators.values()) {
            entry.accept(civ);
        }
        for (ChartIndicatorSettings entry : lowerIndicators.values()) {
            entry.accept(civ);
        }
        for (int i = 0; i < periodFrequencies.size(); i++) {
            periodFrequencies.valueAt(i).accept(civ);
        }
    }

    /**
     * Saves the settings of the specified ChartSettings object to the specified context.
     * @param cs The chart settings to save.
     * @param context The context in which the settings will be saved.
     */
    public static void saveSettings(ChartSettings cs, Context context) {
        // Saves every parameter reached by accept, committing each one separately.
        cs.accept(new ChartInfoSaverVisitor(context));
    }

    public int getSelectedFrequency() {
        // Frequency of the currently stored period; throws like getFrequencyForPeriod if that
        // period is not a PERIOD_* constant.
        return getFrequencyForPeriod(getPeriod());
    }
}
