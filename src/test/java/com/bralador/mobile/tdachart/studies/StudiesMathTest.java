package com.bralador.mobile.tdachart.studies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.settings.UpperIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The studies computed by the chart's own code, on bars whose answers are known. */
@RunWith(RobolectricTestRunner.class)
public class StudiesMathTest {
    private static final double EPS = 0.0001;
    private Context context;
    private ChartSettings cs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        cs = ChartSettings.getDefaults(context, true);
    }

    private static List<PriceHistoryItem> bars(double[] high, double[] low, double[] close) {
        List<PriceHistoryItem> list = new ArrayList<>();
        for (int i = 0; i < close.length; i++) {
            PriceHistoryItem p = new PriceHistoryItem();
            p.open = close[i];
            p.high = high == null ? close[i] : high[i];
            p.low = low == null ? close[i] : low[i];
            p.close = close[i];
            p.volume = 1000;
            p.date = 86_400_000L * (i + 1);
            list.add(p);
        }
        return list;
    }

    private static List<PriceHistoryItem> closes(double... close) {
        return bars(null, null, close);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void set(ChartIndicatorSettings cis, int nameRes, Object value) {
        String name = context.getString(nameRes);
        for (ChartParameter p : cis.getParameters()) {
            if (p.getName().equals(name)) {
                p.setValue(value);
                return;
            }
        }
        throw new AssertionError("no parameter " + name + " in " + cis.getName());
    }

    private List<Series> run(String name, List<PriceHistoryItem> bars) {
        ChartIndicator ind = ChartIndicator.getIndicatorInstance(name, context, cs);
        return ind.addIndicator(bars, bars, Double.NaN);
    }

    private static double at(Series s, int i) {
        return s.getSeriesData().get(i).close;
    }

    @Test
    public void movingAveragesAndBollingerBandsFollowTheCloses() {
        List<PriceHistoryItem> rising = closes(10, 11, 12, 13, 14, 15, 16, 17, 18, 19);

        // SMA(3): one line as long as the chart, NaN where no window ends, then the mean of the
        // three closes ending at that bar (a rising-by-one series lags its close by one).
        set(cs.getUpperIndicatorSettings(UpperIndicator.SMA), R.string.SMAPeriod1Param, 3);
        List<Series> sma = run(ChartIndicator.SMA, rising);
        assertEquals(1, sma.size());
        assertEquals(10, sma.get(0).getSeriesDataCount());
        assertTrue(Double.isNaN(at(sma.get(0), 2)));
        for (int i = 3; i < 10; i++) assertEquals(rising.get(i).close - 1, at(sma.get(0), i), EPS);

        // EMA(3), seeded with the mean of the first three closes: multiplier 0.5, so it also lags by one.
        List<PriceHistoryItem> ema = StudiesUtil.calculateEMAForPeriod(rising, 3);
        assertEquals(7, ema.size());
        for (int k = 0; k < 7; k++) assertEquals(rising.get(k + 3).close - 1, ema.get(k).close, EPS);
        assertEquals(rising.get(9).date, ema.get(6).date);

        // Bollinger(2, 2 deviations) on closes alternating 10/12: mid 11, SD 1, bands 9 and 13.
        ChartIndicatorSettings bb = cs.getUpperIndicatorSettings(UpperIndicator.BOLLINGER);
        set(bb, R.string.periodParam, 2);
        set(bb, R.string.stddevParam, 2f);
        List<Series> bands = run(ChartIndicator.BOLLINGER, closes(10, 12, 10, 12, 10, 12, 10, 12));
        assertEquals(3, bands.size());
        Series mid = bands.get(0), lower = bands.get(1), upper = bands.get(2);
        assertEquals(8, lower.getSeriesDataCount());
        assertEquals(11, at(mid, 7), EPS);
        assertEquals(9, at(lower, 7), EPS);
        assertEquals(13, at(upper, 7), EPS);
        assertEquals(at(mid, 6) - 2, at(lower, 6), EPS);
    }

    @Test
    public void oscillatorsOnKnownBars() {
        // RSI(3), closes 10, 11, 10.5, 12: gain 2.5, loss 0.5, RS 5, RSI 83.33; guide lines at 70 and 30.
        set(cs.getLowerIndicatorSettings(LowerIndicator.RSI), R.string.periodParam, 3);
        List<Series> rsi = run(ChartIndicator.RSI, closes(10, 11, 10.5, 12));
        assertEquals(70, at(rsi.get(0), 0), EPS);
        assertEquals(30, at(rsi.get(1), 0), EPS);
        assertEquals(83.33, at(rsi.get(2), 3), EPS);
        assertTrue(Double.isNaN(at(rsi.get(2), 2)));

        // MACD(3, 5, 2) on closes rising by one: the EMAs lag by 1 and 2, so MACD is 1, its signal
        // 1 and the histogram 0 wherever they are defined.
        double[] c = new double[20];
        for (int i = 0; i < c.length; i++) c[i] = 50 + i;
        ChartIndicatorSettings macd = cs.getLowerIndicatorSettings(LowerIndicator.MACD);
        set(macd, R.string.shortPeriodParam, 3);
        set(macd, R.string.longPeriodParam, 5);
        set(macd, R.string.signalPeriodParam, 2);
        List<Series> m = run(ChartIndicator.MACD, closes(c));
        assertEquals(3, m.size());
        Series hist = m.get(0), line = m.get(1), signal = m.get(2);
        assertEquals(20, line.getSeriesDataCount());
        assertEquals(1.0, at(line, 19), EPS);
        assertEquals(1.0, at(line, 5), EPS);
        assertEquals(1.0, at(signal, 19), EPS);
        assertEquals(0.0, at(hist, 19), EPS);

        // Fast stochastic %K(3): highs up to 12 and lows down to 8 in the window, close 11 -> 75.
        ChartIndicatorSettings st = cs.getLowerIndicatorSettings(LowerIndicator.FASTSTOCH);
        set(st, R.string.kPeriodParam, 3);
        set(st, R.string.dPeriodParam, 1);
        List<Series> stoch = run(ChartIndicator.FASTSTOCH, bars(
                new double[]{10, 11, 12, 10, 11},
                new double[]{9, 8, 10, 9, 9},
                new double[]{9.5, 10, 11, 9, 11}));
        Series k = stoch.get(3);
        assertEquals(5, k.getSeriesDataCount());
        // bar 3: window bars 1..3, high 12, low 8, close 9 -> 25; bar 4: window 2..4, high 12, low 9, close 11 -> 66.67
        assertEquals(25.0, at(k, 3), EPS);
        assertEquals(66.67, at(k, 4), EPS);
    }

    @Test
    public void rsiOfUnchangedClosesIsNeutral() {
        // RSI(3) on closes that stand still, as for a halted stock: no gain and no loss, so 50, not 0.
        set(cs.getLowerIndicatorSettings(LowerIndicator.RSI), R.string.periodParam, 3);
        Series rsi = run(ChartIndicator.RSI, closes(10, 10, 10, 10, 10)).get(2);
        assertEquals(50, at(rsi, 3), EPS);
        assertEquals(50, at(rsi, 4), EPS);
    }

    @Test
    public void trendStudiesOnKnownBars() {
        // DMI(3) on bars that rise by one each day: every move is up, so +DI > 0, -DI = 0 and ADX 100.
        int n = 12;
        double[] h = new double[n], l = new double[n], c = new double[n];
        for (int i = 0; i < n; i++) { h[i] = 11 + i; l[i] = 9 + i; c[i] = 10 + i; }
        set(cs.getLowerIndicatorSettings(LowerIndicator.DMI), R.string.periodParam, 3);
        List<Series> dmi = run(ChartIndicator.DMI, bars(h, l, c));
        Series plus = dmi.get(0), minus = dmi.get(1), adx = dmi.get(2);
        assertEquals(n, plus.getSeriesDataCount());
        // first +DI: Wilder mean of +DM (0, 1, 1) = 0.67 over true range 2 -> 33.33
        assertEquals(33.33, at(plus, 2), 0.011);
        assertTrue(at(plus, n - 1) > at(plus, 2));
        assertTrue(at(plus, n - 1) <= 50.0);
        for (int i = 2; i < n; i++) assertEquals(0.0, at(minus, i), EPS);
        assertEquals(100.0, at(adx, n - 1), EPS);

        // Linear regression: closes 1, 3, 3, 5 fit 1.2 + 1.2 x.
        List<Series> lreg = run(ChartIndicator.LREG, closes(1, 3, 3, 5));
        Series fit = lreg.get(0);
        assertEquals(1.2, at(fit, 0), EPS);
        assertEquals(2.4, at(fit, 1), EPS);
        assertEquals(4.8, at(fit, 3), EPS);
    }

    @Test
    public void priceChannelAndParabolicSarOnKnownBars() {
        // Price channel(2): each bar gets the highest high and lowest low of the two bars before it.
        set(cs.getUpperIndicatorSettings(UpperIndicator.PCHANNEL), R.string.periodParam, 2);
        List<Series> pc = run(ChartIndicator.PCHANNEL, bars(
                new double[]{10, 12, 11, 9, 8},
                new double[]{9, 8, 10, 7, 6},
                new double[]{9.5, 10, 10.5, 8, 7}));
        Series mid = pc.get(0), upper = pc.get(1), lower = pc.get(2);
        assertEquals(5, upper.getSeriesDataCount());
        assertTrue(Double.isNaN(at(upper, 1)));
        // bar 3: bars 1..2, high 12, low 8; bar 4: bars 2..3, high 11, low 7
        assertEquals(12, at(upper, 3), EPS);
        assertEquals(8, at(lower, 3), EPS);
        assertEquals(10, at(mid, 3), EPS);
        assertEquals(11, at(upper, 4), EPS);
        assertEquals(7, at(lower, 4), EPS);

        // Parabolic SAR(0.02, 0.2): in a rise it is held at or below the lows of this bar and the
        // one before; on a reversal it restarts at the extreme point of the trend that ended.
        List<Series> sar = run(ChartIndicator.PSAR, bars(
                new double[]{10, 20, 21, 15, 13, 12, 18, 25},
                new double[]{9, 19, 14, 11, 10, 9, 15, 22},
                new double[]{9.5, 19.5, 15, 12, 11, 10, 17, 24}));
        Series s = sar.get(0);
        assertEquals(8, s.getSeriesDataCount());
        // bar 1: 9 + 0.04 * (20 - 9) = 9.44, held at bar 0's low 9
        assertEquals(9, at(s, 1), EPS);
        assertEquals(9.72, at(s, 2), EPS);
        assertEquals(10.4, at(s, 3), EPS);
        // bar 4's low 10 is under the SAR: short, restarting at the high 21
        assertEquals(21, at(s, 4), EPS);
        assertEquals(20.52, at(s, 5), EPS);
        assertEquals(20.06, at(s, 6), EPS);
        // bar 7's high 25 is over the SAR: long again, restarting at the low 9
        assertEquals(9, at(s, 7), EPS);
    }

    /** The other chart package's price channel(2), on the bars above: each bar gets the two bars before it. */
    @Test
    public void otherPackagePriceChannelTakesTheBarsJustBefore() {
        com.drabenex.stockcharts.core.ChartEngine engine = new com.drabenex.stockcharts.core.ChartEngine(0, 0);
        double[] h = {10, 12, 11, 9, 8}, l = {9, 8, 10, 7, 6};
        engine.metabars = new com.drabenex.stockcharts.core.MetaChartBar[h.length];
        for (int i = 0; i < h.length; i++) {
            engine.metabars[i] = new com.drabenex.stockcharts.core.MetaChartBar();
            engine.metabars[i].setHigh((float) h[i]);
            engine.metabars[i].setLow((float) l[i]);
        }
        engine.mainBars = new ArrayList<>(java.util.Arrays.asList(engine.metabars));
        engine.endCalcIndex = h.length;
        com.drabenex.stockcharts.layers.AChartLayer pc = new com.drabenex.stockcharts.ui.ChartLayerManager(engine, 0, 0, context)
                .getUpperIndicator(com.drabenex.stockcharts.core.UpperIndicator.PCHANNEL);
        ((com.drabenex.stockcharts.core.IntegerChartParameter) pc.getSettings().getParameters()[0]).setValue(2);
        pc.performCalculations();
        // bar 4 alone in view: its channel, bars 2..3, high 11, low 7, sets the chart's limits
        engine.startDrawIndex = 4;
        engine.endDrawIndex = 5;
        engine.getChartSpace().resetLimits();
        pc.checkLimits();
        assertEquals(11, engine.getChartSpace().upperY, EPS);
        assertEquals(7, engine.getChartSpace().lowerY, EPS);
    }

    /** The other chart package's layer manager: setIndicators leaves on only the upper indicators it is given. */
    @Test
    public void setIndicatorsTurnsOffUpperIndicatorsLeftOut() {
        com.drabenex.stockcharts.ui.ChartLayerManager manager = new com.drabenex.stockcharts.ui.ChartLayerManager(
                new com.drabenex.stockcharts.core.ChartEngine(0, 0), 0, 0, context);
        manager.addUpperIndicator(com.drabenex.stockcharts.core.UpperIndicator.SMA);
        java.util.Map<com.drabenex.stockcharts.core.UpperIndicator, com.drabenex.stockcharts.core.ChartIndicatorSettings> upper = new java.util.HashMap<>();
        upper.put(com.drabenex.stockcharts.core.UpperIndicator.EMA,
                manager.getUpperIndicatorParams(com.drabenex.stockcharts.core.UpperIndicator.EMA));
        manager.setIndicators(null, upper);
        assertTrue(manager.getUpperIndicator(com.drabenex.stockcharts.core.UpperIndicator.EMA).isActive());
        assertTrue(!manager.getUpperIndicator(com.drabenex.stockcharts.core.UpperIndicator.SMA).isActive());
    }
}
