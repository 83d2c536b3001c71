/*
 * Computes a parabolic stop-and-reverse series for the upper chart and draws it as a plot series.
 * calculateSAR walks the candles once, carrying a trend direction, a stop level, an extreme point
 * and an acceleration factor. While the trend holds, the stop moves toward the extreme point by
 * the factor, which grows by the step at each new extreme up to the maximum. When a candle crosses
 * the stop, the trend flips. The constructor builds the label from the step and maximum settings,
 * and calculateIndicators reads them again from the same map before each calculation.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;
import android.util.TypedValue;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.PlotSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.FloatChartParameter;
import com.bralador.mobile.tdachart.settings.UpperChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

public class SARIndicator extends ChartIndicator {

    /**
     * One SAR value per candle before padding, each stored in the item's close.
     */
    List<PriceHistoryItem> sarArray = Lists.newArrayList();

    Context context;

    /**
     * Bound arguments for the step and maximum parameters in the nested settings class.
     */
    private static final float MIN_STEP = 0.01f;
    private static final float MAX_STEP = 1.00f;
    private static final float MIN_MAXIMUM = 0.01f;
    private static final float MAX_MAXIMUM = 1.00f;

    public SARIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = UpperIndicator.PSAR.name();
        this.cs = cs;

        cis = this.cs.getUpperIndicatorSettings(UpperIndicator.PSAR);

        upperIndicator = cis.isUpperIndicator();
        for (ChartParameter param : cis.getParameters()) {
            chartSettingsMap.put(param.getName(), param.getValue());
        }
        // The label shows the stored setting values as they are, e.g. PSAR(0.02,0.2) for step 0.02
        // and maximum 0.2.
        label = "PSAR(" + chartSettingsMap.get(context.getResources().getString(R.string.stepParam)) + ","
                + chartSettingsMap.get(context.getResources().getString(R.string.maximumParam)) + ")";
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> chartPriceArray, List<PriceHistoryItem> originalChartPriceArray, double lastQuote) {
        super.addIndicator(chartPriceArray, originalChartPriceArray, lastQuote);
        seriesList.clear();
        calculateIndicators();
        PlotSeries sar = new PlotSeries(sarArray);
        // The color is looked up from TDAChartConfig on each call rather than kept from the
        // constructor.
        int colorValue = TDAChartConfig.getPsarColor(context);
        sar.defaultColor = colorValue;
        seriesList.add(sar);
        return seriesList;
    }

    public void calculateIndicators() {
        // The threshold comes from the inherited getExtraCandlesNeeded, since this class does not
        // override it.
        if (priceArray.size() <= getExtraCandlesNeeded()) {
            sarArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(sarArray, underlyingChartData);
        } else {
            sarArray = Lists.newArrayList();
            // Both settings are unboxed from Float; a missing or non-Float entry throws here.
            float step = (Float) chartSettingsMap.get(context.getResources().getString(R.string.stepParam));
            float maximum = (Float) chartSettingsMap.get(context.getResources().getString(R.string.maximumParam));
            sarArray = calculateSAR(priceArray, step, maximum);
            sarArray = padIndicator(sarArray);
        }
    }

    /**
     * candles must hold at least one item, since candle 0 seeds the stop at its low and the
     * extreme point at its high. Returns candles.size() items, each dated at its candle with the
     * stop level in close; the first value is not rounded and the rest are.
     */
    public static List<PriceHistoryItem> calculateSAR(List<PriceHistoryItem> candles, float step, float maximum) {
        List<PriceHistoryItem> dataList = Lists.newArrayList();
        double sar = 0D;
        double extremePoint = 0D;
        double currentAcc = 0D;
        double acceleration = step;
        double maximumAcceleration = maximum;
        // set the trend to up
        String trend = "long";
        // get the first low and high
        PriceHistoryItem firstClose = candles.get(0);
        // the SAR starts at the first low, the extreme point at the first high
        sar = firstClose.low;
        extremePoint = firstClose.high;

        PriceHistoryItem currentCandle;
        PriceHistoryItem previousCandle;
        PriceHistoryItem sarCandle = new PriceHistoryItem();
        sarCandle.close = sar;
        sarCandle.setDate(firstClose.getDate());
        sarCandle.setDateTime(firstClose.getDateTime());
        currentAcc = acceleration;
        dataList.add(sarCandle);
        // Each candle is first tested against the stop carried over from the previous candle; only
        // if there is no reversal is the stop moved for this candle.
        for (int i = 1; i < candles.size(); i++) {
            currentCandle = candles.get(i);
            previousCandle = candles.get(i - 1);

            if (trend.equals("short")) {
                // check trend reversal
                if (sar < currentCandle.high) {
                    // reverse trend
                    double newExtremePoint = currentCandle.high;
                    // Example: in a short trend with stop 12 and extreme point 9, a candle with
                    // high 12.5 flips the trend to long, the stop jumps to 9, the extreme point
                    // becomes 12.5 and the factor returns to step.
                    currentAcc = acceleration;
                    trend = "long";
                    sar = extremePoint;
                    extremePoint = newExtremePoint;
                } else {
                    // a new low raises the acceleration factor, up to the maximum
                    if (currentCandle.low < extremePoint) {
                        currentAcc = Math.min(currentAcc + acceleration, maximumAcceleration);
                        extremePoint = currentCandle.low;
                    }
                    // adjust sar; SAR cannot be below the current high of a trading day
                    sar = Math.max(Math.max(currentCandle.high, previousCandle.high), sar + (extremePoint - sar) * currentAcc);
                }
            } else if (trend.equals("long")) {
                // An else branch: a short-to-long reversal above is not checked or adjusted again
                // on the same candle.
                // check for trend reversal
                if (sar > currentCandle.low) {
                    // reverse trend
                    double newExtremePoint = currentCandle.low;
                    currentAcc = acceleration;
                    sar = extremePoint;
                    trend = "short";
                    extremePoint = newExtremePoint;
                    acceleration = step;
                } else {
                    // a new high raises the acceleration factor, up to the maximum
                    if (currentCandle.high > extremePoint) {
                        currentAcc = Math.min(currentAcc + acceleration, maximumAcceleration);
                        extremePoint = currentCandle.high;
                    }
                    // adjust sar; SAR cannot be above the current low of a trading day
                    sar = Math.min(Math.min(currentCandle.low, previousCandle.low), sar + (extremePoint - sar) * currentAcc);
                }
            }
            // create sar candle
            PriceHistoryItem currentSarCandle = new PriceHistoryItem();
            currentSarCandle.close = StudiesUtil.roundToFixedDecimals(sar);
            currentSarCandle.setDate(currentCandle.getDate());
            currentSarCandle.setDateTime(currentCandle.getDateTime());
            dataList.add(currentSarCandle);
        }
        return dataList;
    }

    public static class PSARIndicatorSettings extends UpperChartIndicatorSettings {

        public PSARIndicatorSettings(Context context) {
            super(context, R.string.psarPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // One TypedValue is reused for both reads; each getValue call overwrites it, and
            // getFloat is read before the next call, so the two defaults stay separate.
            TypedValue typedValue = new TypedValue();

            context.getResources().getValue(R.dimen.PSARStep, typedValue, false);
            float defaultStep = typedValue.getFloat();

            context.getResources().getValue(R.dimen.PSARMaximum, typedValue, false);
            float defaultMaximum = typedValue.getFloat();

            // Parameter order is fixed, with step at index 0 and maximum at index 1, which getStep
            // and getMaximum depend on.
            return new ChartParameter<?>[] { new FloatChartParameter(context, getKeyPrefix(), R.string.stepParam,
                    defaultStep, MAX_STEP, MIN_STEP),
                    new FloatChartParameter(context, getKeyPrefix(), R.string.maximumParam,
                    defaultMaximum, MAX_MAXIMUM, MIN_MAXIMUM) };
        }

        public Float getStep() {
            return ((FloatChartParameter) parameters[0]).getValue();
        }

        public Float getMaximum() {
            return ((FloatChartParameter) parameters[1]).getValue();
        }
    }
}
