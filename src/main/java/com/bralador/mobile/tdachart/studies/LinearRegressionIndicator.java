/*
 * Fits a straight line by least squares to the closes of the bars given to addIndicator and draws
 * it over the price chart in the configured linear-regression color. addIndicator passes the bars
 * to the base class, recomputes the line in calculateIndicators and wraps it in one LineSeries.
 * calculateLinearRegression is static and depends only on its argument. Bars whose close is NaN
 * are left out of the fit but still get a fitted value.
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
import com.bralador.mobile.tdachart.settings.UpperChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

/**
 * Least-squares line through the closes of the charted bars, drawn over the price chart. It takes
 * no parameters.
 */
public class LinearRegressionIndicator extends ChartIndicator {

    /**
     * Reassigned on each calculateIndicators call. The starting empty list is only used when it is
     * handed to the filler.
     */
    List<PriceHistoryItem> lregArray = Lists.newArrayList();
    private int indicatorColor;

    public LinearRegressionIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = UpperIndicator.LREG.name();
        this.cs = cs;
        cis = this.cs.getUpperIndicatorSettings(UpperIndicator.LREG);
        upperIndicator = cis.isUpperIndicator();
        label = "LREG";
        indicatorColor = TDAChartConfig.getLinearRegressionColor(context);
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> priceData, List<PriceHistoryItem> underlyingData, double basePrice) {
        super.addIndicator(priceData, underlyingData, basePrice);
        // Cleared because seriesList is reused; otherwise lines from earlier calls would pile up.
        seriesList.clear();
        calculateIndicators();
        LineSeries line = new LineSeries(lregArray);
        line.defaultColor = indicatorColor;
        seriesList.add(line);
        return seriesList;
    }

    public void calculateIndicators() {
        // A line needs at least two bars; with zero or one, the study gets a filler line from
        // underlyingChartData.
        if (priceArray.size() < 2) {
            lregArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(lregArray, underlyingChartData);
        } else {
            lregArray = padIndicator(calculateLinearRegression(priceArray));
        }
    }

    /**
     * Fits close = a + b * index over all bars whose close is a number, and returns the fitted
     * value for every bar, dated like it. Closes 1, 2, 3 give 1, 2, 3.
     */
    public static List<PriceHistoryItem> calculateLinearRegression(List<PriceHistoryItem> priceArray) {
        // x is the bar's index in the list, not its date, so uneven gaps between dates do not
        // change the slope.
        double sumX = 0, sumY = 0;
        int count = 0;
        for (int i = 0; i < priceArray.size(); i++) {
            double close = priceArray.get(i).close;
            if (!Double.isNaN(close)) {
                sumX += i;
                sumY += close;
                count++;
            }
        }
        List<PriceHistoryItem> result = Lists.newArrayListWithCapacity(priceArray.size());
        double avgX = count > 0 ? sumX / count : 0;
        // With no numeric close at all, avgY is NaN, which makes the intercept and every fitted
        // value NaN.
        double avgY = count > 0 ? sumY / count : Double.NaN;
        double numerator = 0, denominator = 0;
        for (int i = 0; i < priceArray.size(); i++) {
            double close = priceArray.get(i).close;
            if (!Double.isNaN(close)) {
                numerator += (i - avgX) * (close - avgY);
                denominator += (i - avgX) * (i - avgX);
            }
        }
        // A single numeric close gives a zero denominator, so the slope is 0 and the line is flat
        // at that close. For closes 2, NaN, 6: avgX 1, avgY 4, slope 4/2 = 2, intercept 2, fitted
        // 2, 4, 6.
        double b = denominator != 0 ? numerator / denominator : 0;
        double a = avgY - b * avgX;
        for (int i = 0; i < priceArray.size(); i++) {
            // Each output item gets only close, date and dateTime; its other fields keep their
            // PriceHistoryItem defaults.
            PriceHistoryItem item = new PriceHistoryItem();
            item.close = StudiesUtil.roundToFixedDecimals(a + b * i);
            item.date = priceArray.get(i).date;
            item.dateTime = priceArray.get(i).dateTime;
            result.add(item);
        }
        return result;
    }

    public static class LRGChartIndicatorSettings extends UpperChartIndicatorSettings {

        public LRGChartIndicatorSettings(Context context) {
            super(context, R.string.lregPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            return new ChartParameter<?>[]{};
        }
    }
}
