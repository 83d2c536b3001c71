/*
 * Computes the stochastic oscillator in slow, fast or full form as a lower chart study. The
 * constructor picks the settings group, name and label by StochasticType and reads the %K and %D
 * periods, plus the slowing period for the full form only. addIndicator runs calculateIndicators,
 * which derives raw %K from highs, lows and closes, smooths it by type, derives %D from it and
 * pads both. It then adds fixed 20 and 80 guide lines and the two curves as LineSeries. The nested
 * settings classes define the parameter names that the constructor reads.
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

public class StochasticOscillator extends ChartIndicator {

    /**
     * Both curves are replaced on every calculateIndicators call. They are rebuilt from their old
     * contents only in the branch where there is too little data.
     */
    List<PriceHistoryItem> stochPctKArray = Lists.newArrayList();
    List<PriceHistoryItem> stochPctDArray = Lists.newArrayList();
    List<PriceHistoryItem> twentyLineArray = Lists.newArrayList();
    List<PriceHistoryItem> eightyLineArray = Lists.newArrayList();
    private int kPeriod;
    private int dPeriod;
    /**
     * Set only for the FULL type. For the other types it stays 0 and is not read.
     */
    private int slowingPeriod;
    /**
     * Used as the color of the %K line.
     */
    private int positiveColor;
    /**
     * Used as the color of the %D line.
     */
    private int negativeColor;
    private int guideLineColor;
    Context context;
    StochasticType type;

    public StochasticOscillator(StochasticType stochasticType, Context context, ChartSettings cs) {
        this.context = context;
        this.cs = cs;
        type = stochasticType;

        StringBuilder labelBuilder = new StringBuilder();
        // Each type selects its own LowerIndicator entry, name and label prefix.
        if (type == StochasticType.SLOW) {
            name = LowerIndicator.SLOWSTOCH.name();
            cis = this.cs.getLowerIndicatorSettings(LowerIndicator.SLOWSTOCH);
            labelBuilder.append("SLOWSTOCH");
        } else if (type == StochasticType.FAST) {
            name = LowerIndicator.FASTSTOCH.name();
            cis = this.cs.getLowerIndicatorSettings(LowerIndicator.FASTSTOCH);
            labelBuilder.append("FASTSTOCH");
        } else if (type == StochasticType.FULL) {
            name = LowerIndicator.FULLSTOCH.name();
            cis = this.cs.getLowerIndicatorSettings(LowerIndicator.FULLSTOCH);
            labelBuilder.append("FULLSTOCH");
        }

        for (ChartParameter chartParameter : cis.getParameters()) {
            chartSettingsMap.put(chartParameter.getName(), chartParameter.getValue());
        }

        kPeriod = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.kPeriodParam));
        dPeriod = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.dPeriodParam));
        // Only FULL reads the slowing setting, and the fast and slow settings classes below define
        // no such parameter. A label reads like FULLSTOCH(14,3,3) or FASTSTOCH(14,3).
        if (type == StochasticType.FULL) {
            slowingPeriod = (Integer) chartSettingsMap.get(context.getResources().getString(R.string.slowingPeriodParam));
            labelBuilder.append("(").append(kPeriod).append(",").append(dPeriod).append(",").append(slowingPeriod).append(")");
        } else {
            labelBuilder.append("(").append(kPeriod).append(",").append(dPeriod).append(")");
        }

        label = labelBuilder.toString();

        upperIndicator = cis.isUpperIndicator();

        positiveColor = TDAChartConfig.getUpchartColor(context);
        negativeColor = TDAChartConfig.getDownChartColor(context);
        guideLineColor = TDAChartConfig.getGuideLineColor(context);
    }

    @Override
    public int getExtraCandlesNeeded() {
        // Only kPeriod is counted. calculateIndicators needs more bars than this before it
        // computes anything, and the %D and slowing periods add nothing to this lookback.
        return kPeriod;
    }

    @Override
    public List<Series> addIndicator(List<PriceHistoryItem> priceData, List<PriceHistoryItem> underlyingData, double volatility) {
        super.addIndicator(priceData, underlyingData, volatility);

        seriesList.clear();

        calculateIndicators();

        // The guide lines are rebuilt on each call from underlyingData, with the constant values
        // 20 and 80.
        twentyLineArray = StudiesUtil.createPriceArrayWithDoubleValue(20, underlyingData);
        eightyLineArray = StudiesUtil.createPriceArrayWithDoubleValue(80, underlyingData);


        LineSeries twentyLine = new LineSeries(twentyLineArray);
        twentyLine.defaultColor = guideLineColor;
        seriesList.add(twentyLine);

        LineSeries eightyLine = new LineSeries(eightyLineArray);
        eightyLine.defaultColor = guideLineColor;
        seriesList.add(eightyLine);

        // %D is added before %K.
        LineSeries salmonLineCrossing = new LineSeries(stochPctDArray);
        salmonLineCrossing.defaultColor = negativeColor;
        seriesList.add(salmonLineCrossing);


        LineSeries stochPercentKLine = new LineSeries(stochPctKArray);
        stochPercentKLine.defaultColor = positiveColor;
        // %K is added last and is the only series here that asks for its price label to be drawn.
        stochPercentKLine.setPriceLabelDrawn(true);
        seriesList.add(stochPercentKLine);


        return seriesList;
    }

    public void calculateIndicators() {
        /*************
         *  ERROR CHECK LINE
         *  THIS KEEPS US FROM CALCULATING WITHOUT ENOUGH PRICE DATA.
         *************/
        if (priceArray.size() <= getExtraCandlesNeeded()) {
            // With kPeriod bars or fewer, both curves are filled to match underlyingChartData,
            // starting from their previous contents.
            stochPctKArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(stochPctKArray, underlyingChartData);
            stochPctDArray = StudiesUtil.fillIndicatorArrayToMatchPriceArray(stochPctDArray, underlyingChartData);
        } else {
            // Raw %K has priceArray.size() minus kPeriod points. FAST keeps it as it is, SLOW
            // smooths it with a fixed period of 3, and FULL smooths it with slowingPeriod. Each
            // type then derives %D from the resulting %K using dPeriod.
            stochPctKArray = calculateStochasticforKperiod(kPeriod, priceArray);
            if (type == StochasticType.FAST) {
                stochPctDArray = StudiesUtil.calculateEMAForPeriod(stochPctKArray, dPeriod);
            } else if (type == StochasticType.SLOW) {
                stochPctKArray = StudiesUtil.calculateEMAForPeriod(stochPctKArray, 3);
                stochPctDArray = StudiesUtil.calculateEMAForPeriod(stochPctKArray, dPeriod);
            } else if (type == StochasticType.FULL) {
                stochPctKArray = StudiesUtil.calculateEMAForPeriod(stochPctKArray, slowingPeriod);
                stochPctDArray = StudiesUtil.calculateEMAForPeriod(stochPctKArray, dPeriod);
            }
            stochPctKArray = padIndicator(stochPctKArray);
            stochPctDArray = padIndicator(stochPctDArray);
        }
    }

    /**
     * Each output point x runs from periods up to the last index and covers the window x, x-1,
     * down to x-periods+1, so bar 0 never enters a window. With periods 3, the first point uses
     * bars 3, 2 and 1, and the result has size minus periods points, each dated like its bar x.
     */
    public static List<PriceHistoryItem> calculateStochasticforKperiod(int periods, List<PriceHistoryItem> priceHistory) {
        List<PriceHistoryItem> stochPctKArray = Lists.newArrayList();
        PriceHistoryItem stochPctKItem;

        for (int x = periods; x < priceHistory.size(); x++) {
            // The window starts with bar x itself, so the inner loop only has to add the periods-1
            // earlier bars.
            double highestHigh = priceHistory.get(x).getHigh();
            double lowestLow = priceHistory.get(x).getLow();
            //Loop back through the period's days and pull the highest high and lowest low values to use later in the calculation.

            int counter = x - 1;
            for (int y = 1; y < periods; y++) {
                highestHigh = Math.max(highestHigh, priceHistory.get(counter).high);
                lowestLow = Math.min(lowestLow, priceHistory.get(counter).low);
                counter--;
            }
            stochPctKItem = new PriceHistoryItem();
            // With close 105, lowest low 100 and highest high 110, this gives 50. When the
            // window's high and low are equal, the double division yields NaN or an infinity
            // instead of throwing.
            stochPctKItem.close = ((priceHistory.get(x).close - lowestLow) / (highestHigh - lowestLow)) * 100;
            // For 42.123, the product 4212.3 ceils to 4213, giving 42.13. Because ceil always
            // rounds up, 42.1201 also becomes 42.13.
            stochPctKItem.close = Math.ceil(stochPctKItem.close * 100 ) / 100; //round up to two decimal places
            stochPctKItem.setDate(priceHistory.get(x).getDate());
            stochPctKItem.setDateTime(priceHistory.get(x).getDateTime());
            stochPctKArray.add(stochPctKItem);
        }
        return stochPctKArray;
    }

    public static enum StochasticType {
        SLOW, FAST, FULL
    }

    /**
     * Defines the three parameters that the FULL type reads. The second constructor lets the fast
     * and slow subclasses store their settings under their own preference label.
     */
    public static class FullStochasticIndicatorSettings extends LowerChartIndicatorSettings {

        public FullStochasticIndicatorSettings(Context context) {
            super(context, R.string.fullStochPref);
        }

        public FullStochasticIndicatorSettings(Context context, int settingsLabel) {
            super(context, settingsLabel);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            return new ChartParameter[]{
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.kPeriodParam,
                            context.getResources().getInteger(R.integer.FULLSTOCHKPeriod), 200, 1),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.dPeriodParam,
                            context.getResources().getInteger(R.integer.FULLSTOCHDMAPeriod), 200, 1),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.slowingPeriodParam,
                            context.getResources().getInteger(R.integer.FULLSTOCHKMAPeriod), 200, 1)
            };
        }

    }

    /**
     * Reuses the full form's %K and %D defaults but leaves out the slowing parameter, which the
     * FAST calculation never reads.
     */
    public static class FastStochasticIndicatorSettings extends FullStochasticIndicatorSettings {

        public FastStochasticIndicatorSettings(Context context) {
            super(context, R.string.fastStochPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            return new ChartParameter[]{
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.kPeriodParam,
                            context.getResources().getInteger(R.integer.FULLSTOCHKPeriod), 200, 1),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.dPeriodParam,
                            context.getResources().getInteger(R.integer.FULLSTOCHDMAPeriod), 200, 1)
            };
        }
    }

    /**
     * Has the same two parameters as the fast settings, because SLOW smooths %K with a fixed
     * period of 3 instead of a setting.
     */
    public static class SlowStochasticIndicatorSettings extends FullStochasticIndicatorSettings {

        public SlowStochasticIndicatorSettings(Context context) {
            super(context, R.string.slowStochPref);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context context) {
            return new ChartParameter[]{
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.kPeriodParam,
                            context.getResources().getInteger(R.integer.FULLSTOCHKPeriod), 200, 1),
                    new IntegerChartParameter(context, getKeyPrefix(), R.string.dPeriodParam,
                            context.getResources().getInteger(R.integer.FULLSTOCHDMAPeriod), 200, 1)
            };
        }
    }
}
