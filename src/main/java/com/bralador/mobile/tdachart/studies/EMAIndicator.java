/*
 * Draws one exponential moving average line over the price chart for each of the three configured
 * periods that is not zero. The constructor reads the periods from the upper-indicator settings
 * and pairs each active one with its slot's color in two maps keyed by period. It also builds a
 * label whose period groups are colored like their lines. Each addIndicator call hands the bars to
 * the base class, recomputes every active line in calculateIndicators and turns each map entry
 * into a LineSeries in that entry's color. EMAIndicatorSettings declares the three period
 * parameters that are read back here by name.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.google.common.collect.Maps;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.IntegerChartParameter;
import com.bralador.mobile.tdachart.settings.UpperChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws up to three exponential moving averages keyed by period, each in its own color. A period
 * of zero turns its slot off.
 */
public class EMAIndicator extends ChartIndicator {

    /**
     * Keyed by period, so two slots set to the same period share one entry: one line is drawn, in
     * the later slot's color. HashMap iteration follows no slot order, so lines reach seriesList
     * in map order.
     */
    HashMap<Integer, List<PriceHistoryItem>> emaArrayMap = Maps.newHashMap();
    HashMap<Integer, Integer> emaArrayColorMap = Maps.newHashMap();
    int[] periods;

    public EMAIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = UpperIndicator.EMA.name();
        this.cs = cs;
        cis = this.cs.getUpperIndicatorSettings(UpperIndicator.EMA);
        upperIndicator = cis.isUpperIndicator();

        for (ChartParameter chartParameter : cis.getParameters()) {
            chartSettingsMap.put(chartParameter.getName(), chartParameter.getValue());
        }

        // Each of the three settings entries must hold an Integer, or unboxing fails here.
        periods = new int[]{
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.EMAPeriod1Param)),
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.EMAPeriod2Param)),
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.EMAPeriod3Param))};

        int[] colors = {TDAChartConfig.getEMA1Color(context),
                TDAChartConfig.getEMA2Color(context), TDAChartConfig.getEMA3Color(context)};

        SpannableStringBuilder label = new SpannableStringBuilder("EMA");
        for (int i = 0; i < periods.length; i++) {
            if (periods[i] != 0) {
                // A null placeholder. calculateIndicators fills the entry of every nonzero period
                // before addIndicator reads the map.
                emaArrayMap.put(periods[i], null);
                emaArrayColorMap.put(periods[i], colors[i]);
                // The bare "EMA" prefix is three characters long, so every group but the first
                // gets a leading space. Periods 9, 21 and 0 give EMA(9) (21), with (9) in the
                // first color and (21) in the second.
                if (label.length() > 3) {
                    label.append(" ");
                }
                int start = label.length();
                label.append("(").append(String.valueOf(periods[i])).append(")");
                label.setSpan(new ForegroundColorSpan(colors[i]), start, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        this.label = label;
    }

    @Override
    public int getExtraCandlesNeeded() {
        // The largest period sets how many extra bars are requested. A copy is passed, so periods
        // itself stays unchanged whatever getMax does with its argument.
        return StudiesUtil.getMax(periods.clone());
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> priceData, List<PriceHistoryItem> underlyingData, double basePrice) {
        super.addIndicator(priceData, underlyingData, basePrice);

        // Cleared because seriesList is reused; otherwise each call would keep the lines of
        // earlier calls.
        seriesList.clear();

        calculateIndicators();

        for (Map.Entry<Integer, List<PriceHistoryItem>> entry : emaArrayMap.entrySet()) {
            LineSeries emaLine = new LineSeries(entry.getValue());
            emaLine.defaultColor = emaArrayColorMap.get(entry.getKey());
            seriesList.add(emaLine);
        }

        return seriesList;
    }

    public void calculateIndicators() {
        // Zero periods are skipped here, just as the constructor left them out of both maps.
        for (int periodValue : periods) {
            if (periodValue != 0) {
                List<PriceHistoryItem> array;
                // The threshold applies to each period separately: with 20 bars, a period of 20
                // gets the filler line while a period of 10 is computed.
                if (priceArray.size() <= periodValue) {
                    // Too few bars: an all-NaN line as long as the chart.
                    array = StudiesUtil.fillIndicatorArrayToMatchPriceArray(
                            new ArrayList<PriceHistoryItem>(), underlyingChartData);
                } else {
                    array = padIndicator(StudiesUtil.calculateEMAForPeriod(priceArray, periodValue));
                }
                // Replaces the previous list for that period, so after this loop every nonzero
                // period's entry holds this call's line.
                emaArrayMap.put(periodValue, array);
            }
        }
    }

    public static class EMAIndicatorSettings extends UpperChartIndicatorSettings {

        public EMAIndicatorSettings(Context context) {
            super(context, R.string.emaPref);
        }

        public Integer getPeriod() {
            // Reads only the first slot; the constructor reaches all three periods through their
            // parameter names.
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // Only the first period has MIN_PERIOD as its lower bound. The second and third may be
            // set to 0, which turns them off.
            return new ChartParameter[]{
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.EMAPeriod1Param,
                            context.getResources().getInteger(R.integer.EMAPeriod1), MAX_PERIOD, MIN_PERIOD),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.EMAPeriod2Param,
                            context.getResources().getInteger(R.integer.EMAPeriod2), MAX_PERIOD, 0),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.EMAPeriod3Param,
                            context.getResources().getInteger(R.integer.EMAPeriod3), MAX_PERIOD, 0)
            };
        }

        @Override
        public boolean isUpperIndicator() {
            return true;
        }
    }
}
