/*
 * Computes the +DI, -DI and ADX lines for the lower chart panel from the price bars handed to
 * addIndicator. The constructor reads the period from the saved lower-indicator settings and picks
 * the up, down and indicator-line colors. addIndicator then passes the bars to the base class,
 * recomputes all three lists in calculateIndicators and wraps each list in a LineSeries.
 * StudiesUtil does the arithmetic: directional indicators first, then DX from them, then Wilder's
 * average of DX for the ADX. DMIIndicatorSettings declares the one period parameter that the
 * constructor later reads back by name.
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
import java.util.Map;

/**
 * Directional movement lower study: +DI, -DI and the ADX (Wilder's average of DX), all over one
 * period.
 */
public class DMIIndicator extends ChartIndicator {

    private int period;
    private int positiveColor, negativeColor, adxColor;
    /**
     * The three result lists are reassigned, never cleared, each time calculateIndicators runs.
     * The starting empty lists only matter when the bar count is too small and they are handed to
     * the filler.
     */
    List<PriceHistoryItem> positiveDIArray = Lists.newArrayList();
    List<PriceHistoryItem> negativeDIArray = Lists.newArrayList();
    List<PriceHistoryItem> adxArray = Lists.newArrayList();

    public DMIIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = LowerIndicator.DMI.name();
        this.cs = cs;
        cis = this.cs.getLowerIndicatorSettings(LowerIndicator.DMI);
        upperIndicator = cis.isUpperIndicator();
        for (ChartParameter parameter : cis.getParameters()) {
            chartSettingsMap.put(parameter.getName(), parameter.getValue());
        }
        // The settings map must hold an Integer under the period parameter's name, or unboxing
        // fails here. The same period labels the study, so 14 gives DMI(14).
        period = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
        label = "DMI(" + period + ")";
        positiveColor = TDAChartConfig.getUpchartColor(context);
        negativeColor = TDAChartConfig.getDownChartColor(context);
        adxColor = TDAChartConfig.getIndicatorLine(context);
    }

    /**
     * The ADX averages DX values that start one period in, so it needs two periods of bars.
     */
    @Override
    public int getExtraCandlesNeeded() {
        return period * 2;
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> ph, List<PriceHistoryItem> underlying, double basePrice) {
        // The base call comes first because calculateIndicators reads priceArray and
        // underlyingChartData, which this class never assigns itself.
        super.addIndicator(ph, underlying, basePrice);
        // seriesList is reused between calls; without clearing it, each call would add three more
        // lines.
        seriesList.clear();
        calculateIndicators();

        LineSeries plus = new LineSeries(positiveDIArray);
        plus.defaultColor = positiveColor;
        seriesList.add(plus);

        LineSeries minus = new LineSeries(negativeDIArray);
        minus.defaultColor = negativeColor;
        seriesList.add(minus);

        LineSeries adx = new LineSeries(adxArray);
        adx.defaultColor = adxColor;
        // Only the ADX line gets a price label; the two DI lines are drawn without one.
        adx.setPriceLabelDrawn(true);
        seriesList.add(adx);
        return seriesList;
    }

    public void calculateIndicators() {
        // More than two periods of bars are needed. With period 14, 28 bars or fewer give filler
        // lines sized from underlyingChartData instead of values.
        if (priceArray.size() <= getExtraCandlesNeeded()) {
            positiveDIArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(positiveDIArray, underlyingChartData);
            negativeDIArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(negativeDIArray, underlyingChartData);
            adxArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(adxArray, underlyingChartData);
        } else {
            // The map carries the DI lists under the keys "positiveDI" and "negativeDI", and the
            // same map is what getDXIndicator reads.
            Map<String, List<PriceHistoryItem>> directionalIndicators = StudiesUtil.getDirectionalIndicators(priceArray, period);
            List<PriceHistoryItem> dx = StudiesUtil.getDXIndicator(directionalIndicators);
            positiveDIArray = padIndicator(directionalIndicators.get("positiveDI"));
            negativeDIArray = padIndicator(directionalIndicators.get("negativeDI"));
            // The ADX is Wilder's average of DX over the same period. Each of the three results
            // passes through the inherited padIndicator before it is stored.
            adxArray = padIndicator(StudiesUtil.getWildersAverageCollection(dx, period));
        }
    }

    public static class DMIIndicatorSettings extends LowerChartIndicatorSettings {

        public DMIIndicatorSettings(Context context) {
            super(context, R.string.dmiPref);
        }

        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // One parameter, defaulting to R.integer.DMIPeriod and bounded by MAX_PERIOD and
            // MIN_PERIOD; getPeriod reads it back as parameters[0].
            return new ChartParameter<?>[]{new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam,
                    context.getResources().getInteger(R.integer.DMIPeriod), MAX_PERIOD, MIN_PERIOD)};
        }
    }
}
