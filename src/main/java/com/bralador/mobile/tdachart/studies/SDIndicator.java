/*
 * Plots a standard deviation line in the lower chart over a configurable period. The constructor
 * reads the period from the SD lower-indicator settings. addIndicator runs calculateIndicators,
 * which fills sdArray to match the chart data when there are no more than period candles.
 * Otherwise it takes the values from StudiesUtil.getSDCollection and passes them through
 * padIndicator.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.IntegerChartParameter;
import com.bralador.mobile.tdachart.settings.LowerChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

/**
 * Calculate Standard Deviation values
 */
public class SDIndicator extends ChartIndicator
{

    /**
     * Replaced on each calculation and wrapped in a new line series each time addIndicator runs.
     */
    List<PriceHistoryItem> sdArray = Lists.newArrayList();
    Context context;

    private static final int MAX_PERIOD = 200;
    private static final int MIN_PERIOD = 1;
    private int period;
    private int indicatorColor;

    public SDIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = LowerIndicator.SD.name();
        this.cs = cs;
        cis = this.cs.getLowerIndicatorSettings(LowerIndicator.SD);

        upperIndicator = cis.isUpperIndicator();
        for (ChartParameter param : cis.getParameters()) {
            chartSettingsMap.put(param.getName(), param.getValue());
        }
        // The period is looked up by the periodParam string; a missing entry would unbox null and
        // throw a NullPointerException.
        period = (Integer)chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
        label = "SD(" + period + ")";
        indicatorColor = TDAChartConfig.getIndicatorLine(context);
    }

    @Override
    public int getExtraCandlesNeeded() {
        return period;
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> chartPriceArray, List<PriceHistoryItem> originalChartPriceArray, double lastQuote) {
        // super.addIndicator is called first; calculateIndicators then reads the inherited
        // priceArray and underlyingChartData rather than the arguments.
        super.addIndicator(chartPriceArray, originalChartPriceArray, lastQuote);
        // seriesList is a reused field, so it is cleared here or series from earlier calls would
        // pile up.
        seriesList.clear();
        calculateIndicators();
        LineSeries sd = new LineSeries(sdArray);
        sd.defaultColor = indicatorColor;
        sd.setPriceLabelDrawn(true);
        seriesList.add(sd);
        return seriesList;
    }

    public void calculateIndicators() {
        // With period 14, any count of 14 or fewer candles gives only the filled list.
        if (priceArray.size() <= getExtraCandlesNeeded()) {
            sdArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(sdArray, underlyingChartData);
        } else {
            sdArray = StudiesUtil.getSDCollection(priceArray, period);
            sdArray = padIndicator(sdArray);
        }
    }

    public static class SDIndicatorSettings extends LowerChartIndicatorSettings {

        public SDIndicatorSettings(Context context) {
            super(context, R.string.sdPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // Single period parameter defaulting to the SDPeriod integer resource, with MAX_PERIOD
            // and MIN_PERIOD as bound arguments; getPeriod reads it back as index 0.
            return new ChartParameter<?>[] { new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam,
                    context.getResources().getInteger(R.integer.SDPeriod),
                    MAX_PERIOD, MIN_PERIOD)
            };
        }

        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }
    }
}
