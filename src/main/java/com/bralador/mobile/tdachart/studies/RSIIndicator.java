/*
 * Computes the relative strength index over a configurable period and shows it in the lower chart
 * beside guide lines built from the values 30 and 70. The constructor reads the period from the
 * RSI lower-indicator settings. addIndicator runs calculateIndicators, which fills dataArray to
 * match the chart data when there are too few candles, or else calls calculateRSI and pads the
 * result. calculateRSI seeds average gain and loss from the first period price changes, then
 * updates them with a smoothing step for each later candle.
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
 * Calculate RSI values
 */
public class RSIIndicator extends ChartIndicator {
    /**
     * Lower bound for the period setting, which keeps the divisor of the gain and loss averages
     * above zero.
     */
    private static final int MIN_PERIOD = 1;

    List<PriceHistoryItem> dataArray = Lists.newArrayList();
    Context context;
    private static final int MAX_PERIOD = 200;

    private int period;
    private int indicatorColor;
    private int guideLineColor;
    
    public RSIIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = LowerIndicator.RSI.name();
        this.cs = cs;

        cis = this.cs.getLowerIndicatorSettings(LowerIndicator.RSI);

        upperIndicator = cis.isUpperIndicator();
        for (ChartParameter param : cis.getParameters()) {
            chartSettingsMap.put(param.getName(), param.getValue());
        }
        // The period is looked up by the periodParam string; a missing entry would unbox null and
        // throw a NullPointerException.
        period = (Integer)chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
        label = "RSI(" + period + ")";
        indicatorColor = TDAChartConfig.getIndicatorLine(context);
        guideLineColor = TDAChartConfig.getGuideLineColor(context);
    }

    @Override
    public int getExtraCandlesNeeded() {
        return period;
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> chartPriceArray, List<PriceHistoryItem> originalChartPriceArray, double lastQuote) {
        // super.addIndicator is called first; calculateIndicators then reads the inherited
        // priceArray and underlyingChartData, and seriesList is cleared so earlier series do not
        // pile up.
        super.addIndicator(chartPriceArray, originalChartPriceArray, lastQuote);
        seriesList.clear();
        calculateIndicators();
        
        // The guide lists are built from originalChartPriceArray, not from the computed dataArray,
        // and are added to seriesList ahead of the RSI line.
        List<PriceHistoryItem> thirtyLevel = StudiesUtil.createPriceArrayWithDoubleValue(30, originalChartPriceArray);
        List<PriceHistoryItem> seventyLevel = StudiesUtil.createPriceArrayWithDoubleValue(70, originalChartPriceArray);

        LineSeries seventySeries = new LineSeries(seventyLevel);
        seventySeries.defaultColor = guideLineColor;
        seriesList.add(seventySeries);

        LineSeries thirtySeries = new LineSeries(thirtyLevel);
        thirtySeries.defaultColor = guideLineColor;
        seriesList.add(thirtySeries);
        
        LineSeries rsi = new LineSeries(dataArray);
        rsi.defaultColor = indicatorColor;
        // Only the RSI line asks for its price label; the guide lines do not.
        rsi.setPriceLabelDrawn(true);
        seriesList.add(rsi);
        return seriesList;
    }

    public void calculateIndicators() {
        // calculateRSI reads candles 0 to period before producing its first value, so more than
        // period candles are required.
        if (priceArray.size() <= getExtraCandlesNeeded()) {
            dataArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(dataArray, underlyingChartData);
        } else {
            // Returns priceArray.size() - period values, the first dated at candle period, so
            // padIndicator is needed to align it with the chart.
            dataArray = calculateRSI(priceArray, period);
            dataArray = padIndicator(dataArray);
        }
    }
    
    /**
     * Expects more than period candles; with exactly period candles the first loop reads past the
     * end. Each output item holds the RSI in close and takes the date of its candle, and an
     * unchanged close counts as neither gain nor loss.
     */
    public static List<PriceHistoryItem> calculateRSI(List<PriceHistoryItem> candles, int period) {
        List<PriceHistoryItem> dataList = Lists.newArrayList();
        PriceHistoryItem previousCandle;
        PriceHistoryItem currentCandle = new PriceHistoryItem();
        double gain = 0D;
        double loss = 0D;
        double averageGain = 0D;
        double averageLoss = 0D;
        double rs = 0D;
        double rsi = 0D;

        // Seed step: sums the rises and the falls over the first period changes, from candle 1
        // through candle period.
        for (int i = 1; i <= period; i++) {
            previousCandle = candles.get(i - 1);
            currentCandle = candles.get(i);

            if (currentCandle.close > previousCandle.close) {
                gain = gain + (currentCandle.close - previousCandle.close);
            } else if (currentCandle.close < previousCandle.close) {
                loss = loss + (previousCandle.close - currentCandle.close);
            }
        }
        // initial RS value
        averageGain = gain / period;
        averageLoss = loss / period;
        // Example with period 3 and closes 10, 11, 10.5, 12: gain 2.5, loss 0.5, averages 0.833
        // and 0.167, rs 5, RSI 100 - 100/6 = 83.33. A zero average loss makes rs infinite and RSI
        // 100; zero gain and zero loss give 0/0, so rs is NaN and the RSI is taken as 50.
        rs = averageGain / averageLoss;

        PriceHistoryItem firstCandle = new PriceHistoryItem();
        rsi = Double.isNaN(rs) ? 50 : 100 - (100 / (1 + rs));
        firstCandle.close = StudiesUtil.roundToFixedDecimals(rsi);
        firstCandle.setDate(currentCandle.getDate());
        firstCandle.setDateTime(currentCandle.getDateTime());
        dataList.add(firstCandle);

        for (int i = period + 1; i < candles.size(); i++) {
            previousCandle = candles.get(i - 1);
            currentCandle = candles.get(i);
            double currentGain = 0D; // current gain
            double currentLoss = 0D; // current loss;
            // Equal closes leave both values at zero, which still pulls both averages toward zero
            // in the smoothing below.
            if (currentCandle.close > previousCandle.close) {
                currentGain = currentCandle.close - previousCandle.close;
                currentLoss = 0;
            } else if (currentCandle.close < previousCandle.close) {
                currentGain = 0D;
                currentLoss = previousCandle.close - currentCandle.close;
            }
            // smoothed averages over the period
            averageGain = (averageGain * (period - 1) + currentGain) / period;
            averageLoss = (averageLoss * (period - 1) + currentLoss) / period;
            // Continuing the period-3 example, a next close 0.6 higher gives average gain (0.833 *
            // 2 + 0.6) / 3 = 0.756 and average loss 0.167 * 2 / 3 = 0.111, so rs is 6.8 and the
            // RSI is 100 - 100/7.8 = 87.18.
            rs = averageGain / averageLoss;

            PriceHistoryItem x = new PriceHistoryItem();
            rsi = Double.isNaN(rs) ? 50 : 100 - (100 / (1 + rs));
            x.close = StudiesUtil.roundToFixedDecimals(rsi);
            x.setDateTime(currentCandle.getDateTime());
            x.setDate(currentCandle.getDate());

            dataList.add(x);
        }
        return dataList;
    }

    public static class RSIIndicatorSettings extends LowerChartIndicatorSettings {

        public RSIIndicatorSettings(Context context) {
            super(context, R.string.rsiPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            // Single period parameter defaulting to the RSIPeriod integer resource, with
            // MAX_PERIOD and MIN_PERIOD as bound arguments; getPeriod reads it back as index 0.
            return new ChartParameter<?>[] { new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam,
                    context.getResources().getInteger(R.integer.RSIPeriod),
                    MAX_PERIOD, MIN_PERIOD)
            };
        }

        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }
    }   
}
