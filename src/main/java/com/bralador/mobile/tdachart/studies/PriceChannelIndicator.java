/*
 * Builds a price channel for the upper chart: for each candle after the first period candles, the
 * highest high and lowest low of the preceding period candles give the upper and lower lines, and
 * their average gives the middle line. The constructor reads the period from the PCHANNEL
 * upper-indicator settings and picks the colors. addIndicator then calls calculateIndicators. That
 * method either fills the three lists to match the chart data when there are no more than period
 * candles, or runs calculatePriceChannels and pads its results. The lists are wrapped as line
 * series, middle first, then upper and lower.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.google.common.collect.Lists;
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

import java.util.List;
import java.util.Map;

/**
 * Calculate price channel indicators.
 */
public class PriceChannelIndicator extends ChartIndicator {

    /**
     * Replaced, not appended to, on each calculation; before padding it holds one entry per candle
     * from index period onward.
     */
    List<PriceHistoryItem> upperChannelArray = Lists.newArrayList();
    List<PriceHistoryItem> lowerChannelArray = Lists.newArrayList();
    List<PriceHistoryItem> midChannelArray = Lists.newArrayList();
    Context context;
    private static final int MAX_PERIOD = 200;
    private static final int MIN_PERCENT = 1;
    /**
     * Window length in candles, also returned as the number of extra candles needed; being private
     * and set only in the constructor, it keeps the value read from the settings for the life of
     * this object.
     */
    private int period;
    private int indicatorColor;
    private int priceChannelColor;

    public PriceChannelIndicator(Context context, ChartSettings cs) {
        this.context = context;
        name = UpperIndicator.PCHANNEL.name();
        this.cs = cs;

        cis = this.cs.getUpperIndicatorSettings(UpperIndicator.PCHANNEL);

        upperIndicator = cis.isUpperIndicator();
        for (ChartParameter param : cis.getParameters()) {
            chartSettingsMap.put(param.getName(), param.getValue());
        }
        // Settings are keyed by parameter name and the period is looked up with the periodParam
        // string; a missing entry would unbox null and throw a NullPointerException.
        period = (Integer)chartSettingsMap.get(context.getResources().getString(R.string.periodParam));
        label = "PCHANNEL(" + period + ")";
        indicatorColor = TDAChartConfig.getSMA3Color(context);
        priceChannelColor = TDAChartConfig.getPriceChannelColor(context);
    }

    @Override
    public int getExtraCandlesNeeded() {
        return period;
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> chartPriceArray, List<PriceHistoryItem> originalChartPriceArray, double lastQuote) {
        // super.addIndicator is called first; calculateIndicators then works from the inherited
        // priceArray and underlyingChartData rather than from the arguments directly.
        super.addIndicator(chartPriceArray, originalChartPriceArray, lastQuote);
        // seriesList is a reused field, so it is cleared here or series from earlier calls would
        // pile up.
        seriesList.clear();
        calculateIndicators();
        
        // The middle line takes priceChannelColor while both bounds share indicatorColor.
        LineSeries midPC = new LineSeries(midChannelArray);
        midPC.defaultColor = priceChannelColor;
        seriesList.add(midPC);
        
        LineSeries upperPC = new LineSeries(upperChannelArray);
        upperPC.defaultColor = indicatorColor;
        seriesList.add(upperPC);
        
        LineSeries lowerPC = new LineSeries(lowerChannelArray);
        lowerPC.defaultColor = indicatorColor;
        seriesList.add(lowerPC);
        
        return seriesList;
    }

    public void calculateIndicators() {
        // At least period + 1 candles are needed because the first channel value is at index
        // period; with period 20 and 20 candles the lists are only filled to match the chart data.
        if (priceArray.size() <= getExtraCandlesNeeded()) {
            upperChannelArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(upperChannelArray, underlyingChartData);
            midChannelArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(midChannelArray, underlyingChartData);
            lowerChannelArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(lowerChannelArray, underlyingChartData);
        } else {
            Map<String, List<PriceHistoryItem>> channelMap = calculatePriceChannels(priceArray, period);
            
            upperChannelArray = channelMap.get("upperChannel");
            midChannelArray = channelMap.get("midChannel");
            lowerChannelArray = channelMap.get("lowerChannel");

            // Each list holds priceArray.size() - period entries, so it goes through padIndicator
            // to line up with the chart.
            upperChannelArray = padIndicator(upperChannelArray);
            midChannelArray = padIndicator(midChannelArray);
            lowerChannelArray = padIndicator(lowerChannelArray);
        }
    }

    /**
     * Returns a map keyed upperChannel, midChannel and lowerChannel, each list sized
     * priceList2.size() - periodIn, with each entry dated at candle i and holding its value in
     * close. periodIn must be at least 1 or candle -1 is read, and a list no longer than periodIn
     * gives three empty lists. Example with period 3: highs 5, 7, 6 and lows 3, 4, 2 give upper 7,
     * lower 2 and middle 4.5 for candle 3.
     */
    public static Map<String, List<PriceHistoryItem>> calculatePriceChannels(List<PriceHistoryItem> priceList2, int periodIn) {
        Map<String, List<PriceHistoryItem>> priceChannelMap = Maps.newHashMap();
        List<PriceHistoryItem> upperChannelList = Lists.newArrayList();
        List<PriceHistoryItem> lowerChannelList = Lists.newArrayList();
        List<PriceHistoryItem> midChannelList = Lists.newArrayList();
        
        for (int i = periodIn; i < priceList2.size(); i++) {
            PriceHistoryItem currentCandle = priceList2.get(i);
            PriceHistoryItem previousCandle = priceList2.get(i - 1);
            // The window runs from candle i-1 down to candle i-periodIn and leaves the current
            // candle out, e.g. period 3 at i=3 scans candles 2, 1 and 0; with period 1 only candle
            // i-1 is used.
            double highest = previousCandle.high;
            double lowest = previousCandle.low;
            
            for (int k = i - 1; k >= (i - periodIn); k--) {
                previousCandle = priceList2.get(k);
                if (highest < previousCandle.high)
                    highest = previousCandle.high;
                if (lowest > previousCandle.low)
                    lowest = previousCandle.low;
            }
            PriceHistoryItem upperChannelCandle = new PriceHistoryItem();
            upperChannelCandle.close = StudiesUtil.roundToFixedDecimals(highest);
            upperChannelCandle.setDate(currentCandle.getDate());
            upperChannelCandle.setDateTime(currentCandle.getDateTime());
            upperChannelList.add(upperChannelCandle);
            PriceHistoryItem midChannelCandle = new PriceHistoryItem();
            midChannelCandle.close = StudiesUtil.roundToFixedDecimals((highest + lowest) / 2);
            midChannelCandle.setDate(currentCandle.getDate());
            midChannelCandle.setDateTime(currentCandle.getDateTime());
            midChannelList.add(midChannelCandle);
            PriceHistoryItem lowerChannelCandle = new PriceHistoryItem();
            lowerChannelCandle.close = StudiesUtil.roundToFixedDecimals(lowest);
            lowerChannelCandle.setDate(currentCandle.getDate());
            lowerChannelCandle.setDateTime(currentCandle.getDateTime());
            lowerChannelList.add(lowerChannelCandle);
        }
        priceChannelMap.put("lowerChannel", lowerChannelList);
        priceChannelMap.put("midChannel", midChannelList);
        priceChannelMap.put("upperChannel", upperChannelList);
        return priceChannelMap;
    }
    
    /**
     * Settings built on the pchannelPref resource, with a single period parameter that defaults to
     * the PCHANNELPeriod integer resource and takes MAX_PERIOD and MIN_PERCENT as its bound
     * arguments.
     */
    public static class PriceChannelIndicatorSettings  extends UpperChartIndicatorSettings {

        public PriceChannelIndicatorSettings(Context context) {
            super(context, R.string.pchannelPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            return new ChartParameter<?>[] { new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam,
                    context.getResources().getInteger(R.integer.PCHANNELPeriod),
                    MAX_PERIOD, MIN_PERCENT)
            };
        }

        /**
         * Relies on the period being the only, and so first, parameter in the array built above.
         */
        public Integer getPeriod() {
            return ((IntegerChartParameter) parameters[0]).getValue();
        }
    }


}
