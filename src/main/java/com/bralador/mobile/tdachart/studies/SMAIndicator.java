/*
 * Builds up to three simple moving average lines for the upper chart from one shared settings
 * group. The constructor reads each period, color and displacement into maps keyed by period and
 * builds a colored label. addIndicator then runs calculateIndicators, which fills smaArrayMap with
 * one padded, displaced average per period, and turns each map entry into a colored LineSeries.
 * The nested settings class supplies the six named parameters that the constructor looks up in
 * chartSettingsMap.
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

public class SMAIndicator extends ChartIndicator {

    /**
     * Keyed by period. The constructor seeds each non-zero period with a null list, which
     * calculateIndicators replaces. Because periods are the keys, two settings with the same
     * period share one entry, and the later color and displacement overwrite the earlier ones.
     */
    HashMap<Integer, List<PriceHistoryItem>> smaArrayMap = Maps.newHashMap();
    /**
     * Holds a displacement for each period, clamped by the constructor to zero or more.
     */
    HashMap<Integer, Integer> smaArrayDisplaceMap = Maps.newHashMap();
    HashMap<Integer, Integer> smaArrayColorMap = Maps.newHashMap();
    Context context;
    /**
     * Holds the configured periods in settings order. A zero marks an unused slot and is skipped
     * in the constructor and in calculateIndicators.
     */
    int[] periods;

    public SMAIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = UpperIndicator.SMA.name();
        this.cs = cs;
        cis = this.cs.getUpperIndicatorSettings(UpperIndicator.SMA);
        upperIndicator = cis.isUpperIndicator();

        for (ChartParameter chartParameter : cis.getParameters()) {
            chartSettingsMap.put(chartParameter.getName(), chartParameter.getValue());
        }

        // Each lookup is cast to Integer and unboxed into an int array, so a setting name missing
        // from chartSettingsMap throws here.
        periods = new int[]{
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.SMAPeriod1Param)),
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.SMAPeriod2Param)),
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.SMAPeriod3Param))};

        int[] colors = {TDAChartConfig.getSMA1Color(context),
                TDAChartConfig.getSMA2Color(context), TDAChartConfig.getSMA3Color(context)};

        int[] displaceValues = {
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.SMAPeriod1Displace)),
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.SMAPeriod2Displace)),
                (Integer) chartSettingsMap.get(context.getResources().getString(R.string.SMAPeriod3Displace))
        };

        SpannableStringBuilder label = new SpannableStringBuilder("SMA");
        // Only non-zero periods get map entries and a label part. For periods 20, 50 and 0 the
        // label becomes SMA(20) (50).
        for (int i = 0; i < periods.length; i++) {
            if (periods[i] != 0) {
                smaArrayMap.put(periods[i], null);
                smaArrayColorMap.put(periods[i], colors[i]);
                smaArrayDisplaceMap.put(periods[i], Math.max(0,displaceValues[i]));
                //separate entries once the label holds more than "SMA"
                if (label.length() > 3) {
                    label.append(" ");
                }
                //mark the beginning of the colored span
                int start = label.length();
                label.append("(").append(String.valueOf(periods[i])).append(")");
                // The span covers only the parenthesised period, so each number takes its own line
                // color and the SMA prefix keeps the default text color.
                label.setSpan(new ForegroundColorSpan(colors[i]), start, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        this.label = label;
    }

    @Override
    public int getExtraCandlesNeeded() {
        // Return the largest period specified.
        return StudiesUtil.getMax(periods);
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> priceData, List<PriceHistoryItem> underlyingData, double volatility) {
        super.addIndicator(priceData, underlyingData, volatility);

        // The list is cleared first so that series from an earlier call do not pile up in the
        // shared seriesList.
        seriesList.clear();

        calculateIndicators();

        // HashMap iteration order, not settings order, decides the order of the series. Each
        // line's color is looked up by the same period key.
        for (Map.Entry<Integer, List<PriceHistoryItem>> integerListEntry : smaArrayMap.entrySet()) {
            LineSeries lowerBollingerLine = new LineSeries(integerListEntry.getValue());
            lowerBollingerLine.defaultColor = smaArrayColorMap.get(integerListEntry.getKey());
            seriesList.add(lowerBollingerLine);
        }

        return seriesList;
    }

    public void calculateIndicators() {
        for (int periodValue : periods) {
            if (periodValue != 0) {
                // With too few bars for this period, the map is cleared and then holds only this
                // period's filler list. The return skips any later periods, so results for earlier
                // periods are dropped and a single placeholder series is drawn.
                if (priceArray.size() <= periodValue) {
                    smaArrayMap.clear();
                    List<PriceHistoryItem> filledArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(
                            new ArrayList<PriceHistoryItem>(), underlyingChartData);
                    smaArrayMap.put(periodValue, filledArray);
                    return;
                }
                // The average is padded first and then displaced, so the shift works on the padded
                // list. The displacement lookup finds a key, because the constructor added one for
                // every non-zero period.
                List<PriceHistoryItem> array = StudiesUtil.calculateSMAForPeriod(priceArray, periodValue);
                List<PriceHistoryItem> paddedArray = padIndicator(array);
                calculateDisplaceValueForPeriod(smaArrayDisplaceMap.get(periodValue), paddedArray);
                smaArrayMap.put(periodValue, paddedArray);
            }
        }
    }

    /**
     * Rotates the first displaceValue items to the end and sets their close to NaN, so each index
     * now holds the value that stood displaceValue places later and the tail is blank. For [a, b,
     * c, d] and 2, the list becomes [c, d, a, b] with a and b blanked. A count at or above the
     * list size blanks every item, and the items are changed in place.
     */
    private void calculateDisplaceValueForPeriod(int displaceValue, List<PriceHistoryItem> array) {
        if(displaceValue > 0) {
            int length = Math.min(displaceValue, array.size());
            for(int i = 0; i < length; i++) {
                PriceHistoryItem removedItem = array.remove(0);
                removedItem.close = Double.NaN;
                array.add(removedItem);
            }
        }
    }

    public static class SMAIndicatorSettings extends UpperChartIndicatorSettings {

        public SMAIndicatorSettings(Context context) {
            super(context, R.string.smaPref);
        }

        /**
         * Returns only the first period parameter, never the second or third.
         */
        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // The parameter names here are the keys that the SMAIndicator constructor reads. The
            // default values come from integer resources.
            return new ChartParameter[]{
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.SMAPeriod1Param,
                            context.getResources().getInteger(R.integer.SMAPeriod1), 200, 1),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.SMAPeriod2Param,
                            context.getResources().getInteger(R.integer.SMAPeriod2), 200, 0),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.SMAPeriod3Param,
                            context.getResources().getInteger(R.integer.SMAPeriod3), 200, 0),
                    //Displace parameters
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.SMAPeriod1Displace,
                            context.getResources().getInteger(R.integer.SMADisplace1), 200, 0),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.SMAPeriod2Displace,
                            context.getResources().getInteger(R.integer.SMADisplace2), 200, 0),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.SMAPeriod3Displace,
                            context.getResources().getInteger(R.integer.SMADisplace3), 200, 0)
            };
        }

        @Override
        public boolean isUpperIndicator() {
            return true;
        }
    }

}
