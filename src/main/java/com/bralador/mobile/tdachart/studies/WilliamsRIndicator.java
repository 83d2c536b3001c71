/*
 * Computes the Williams %R oscillator for a lower chart pane and returns it as line series. The
 * constructor reads the WILLIAMS settings into chartSettingsMap and takes the period from them.
 * addIndicator first calls the parent, which supplies the priceArray and underlyingChartData that
 * calculateIndicators reads. It then builds two flat guide lines at -20 and -80 and the %R line.
 * The nested settings class holds the single period parameter that the constructor reads back by
 * name.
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

public class WilliamsRIndicator extends ChartIndicator {
    private int period;
    private int positiveColor, guideLineColor;
    List<PriceHistoryItem> wrArray = Lists.newArrayList();

    public WilliamsRIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = LowerIndicator.WILLIAMS.name();
        this.cs = cs;
        cis = this.cs.getLowerIndicatorSettings(LowerIndicator.WILLIAMS);
        upperIndicator = cis.isUpperIndicator();
        for (ChartParameter parameter : cis.getParameters()) {
            chartSettingsMap.put(parameter.getName(), parameter.getValue());
        }
        // The period is looked up by the periodParam string, so it must match the name that
        // WilliamsIndicatorSettings gives its parameter.
        period = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
        label = "WILLIAMS(" + period + ")";
        positiveColor = TDAChartConfig.getUpchartColor(context);
        guideLineColor = TDAChartConfig.getGuideLineColor(context);
    }

    @Override
    public int getExtraCandlesNeeded() {
        // calculateWilliamsR yields no value for the first period bars, so the chart needs this
        // many extra candles before the visible range.
        return period;
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> ph, List<PriceHistoryItem> underlying, double height) {
        super.addIndicator(ph, underlying, height);
        // The list is cleared first so that repeated calls replace the series instead of stacking
        // them.
        seriesList.clear();
        calculateIndicators();
        // Both guide lines span the underlying data so they match the length of the padded %R
        // line.
        List<PriceHistoryItem> maxPH = StudiesUtil.createPriceArrayWithDoubleValue(-20, underlying);
        List<PriceHistoryItem> minPH = StudiesUtil.createPriceArrayWithDoubleValue(-80, underlying);
        
        LineSeries maxLineSeries = new LineSeries(maxPH);
        maxLineSeries.defaultColor = guideLineColor;
        seriesList.add(maxLineSeries);
        
        LineSeries minLineSeries = new LineSeries(minPH);
        minLineSeries.defaultColor = guideLineColor;
        seriesList.add(minLineSeries);
        
        LineSeries line = new LineSeries(wrArray);
        line.defaultColor = positiveColor;
        line.setPriceLabelDrawn(true);
        seriesList.add(line);
        return seriesList;
    }

    public void calculateIndicators() {
        // With period or fewer bars there is no full window, so the array is only filled to the
        // underlying length. Otherwise values are computed and then padded.
        if (priceArray.size() <= getExtraCandlesNeeded())
            wrArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(wrArray, underlyingChartData);
        else {
            System.out.println(priceArray.size() + ", U:" + underlyingChartData.size());
            wrArray = calculateWilliamsR(priceArray, period);
            wrArray = padIndicator(wrArray);
        }
    }

    public static List<PriceHistoryItem> calculateWilliamsR(List<PriceHistoryItem> ph, int period) {
        double high, low;
        PriceHistoryItem item, ps;
        List<PriceHistoryItem> valList = Lists.newArrayListWithCapacity(ph.size());
        // Runs from the newest bar down to index period, giving ph.size() - period values. For
        // example, 20 bars with period 14 give 6 values.
        for (int i = ph.size() - 1; i >= period; i--) {
            item = ph.get(i);
            low = item.low;
            high = item.high;

            int scan = i;
            // Scans period bars ending at i, from i down to i - period + 1, for the lowest low and
            // highest high.
            for (int j = 0; j < period; j++) {
                ps = ph.get(scan);
                low = Math.min(low, ps.low);
                high = Math.max(high, ps.high);
                scan--;
            }
            PriceHistoryItem psItem = ph.get(i);
            double wr = -100d;
            // A flat window would divide by zero, so that case keeps the -100 default. Example:
            // high 10, low 5, close 9 gives -100 * (1 / 5) = -20.
            if (high != low)
                wr = -100d * ((high - psItem.close) / (high - low));
            // Positive results are capped at 0.
            wr = (wr > 0) ? 0 : wr;

            item = new PriceHistoryItem();
            item.close = StudiesUtil.roundToFixedDecimals(wr);
            item.setDate(psItem.getDate());
            item.setDateTime(psItem.getDateTime());
            // Inserting at the front keeps the output in the same date order as the input, because
            // the loop walks backwards.
            valList.add(0, item);
        }
        return valList;
    }

    /**
     * An instance of this class contains settings for the WILLIAMS indicator, including its period.
     */
    public static class WilliamsIndicatorSettings extends LowerChartIndicatorSettings {

        public WilliamsIndicatorSettings(Context context) {
            super(context, R.string.williamsPref);
        }

        public Integer getPeriod() {
            // getDefaultChartParameters defines exactly one parameter, so index 0 is the period.
            return ((IntegerChartParameter) parameters[0]).getValue();
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            return new ChartParameter<?>[]{new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam, context.getResources().getInteger(R.integer.WILLIAMSPeriod), 200, 1)};
        }
    }
}
