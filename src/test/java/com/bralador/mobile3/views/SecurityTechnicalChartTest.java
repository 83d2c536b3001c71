/*
 * Checks that the security chart screen draws price history fetched from the shared back end. It
 * saves a three-month period, inflates the chart layout and hands it a quote, then polls until the
 * bars reach the FinancialChartView. Next it checks the bars' count, order and values. It switches
 * through each chart style, checking that the matching series class is built and that painting
 * onto a counting canvas draws something. Finally it checks that picking the 1-day period fetches
 * minute bars again and saves that period.
 */
package com.bralador.mobile3.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;

import com.bralador.mobile.api.model.QuoteDO;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.AreaSeries;
import com.bralador.mobile.tdachart.series.CandleStickSeries;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.OHLCSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.ChartStyle;
import com.bralador.mobile.tdachart.ui.ChartView;
import com.bralador.mobile.tdachart.ui.FinancialChartView;
import com.bralador.mobile3.R;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The security chart's price history, drawn in each style and period, from EdgeApi.getPriceHistory (the HTTP stand-in). */
@RunWith(RobolectricTestRunner.class)
public class SecurityTechnicalChartTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Runs once for the class, before any test, so the chart's history requests have a server
        // to answer them.
        BackEndServer.startShared();
    }

    /** Counts what the chart paints. */
    static class CountingCanvas extends Canvas {
        /**
         * Each override only increments a counter and never calls super, so nothing reaches the
         * bitmap; the test only checks that the sums are above zero.
         */
        int lines, paths, rects, texts;
        /**
         * The bitmap is the same 800 by 500 size that draw() lays the view out at.
         */
        CountingCanvas() { super(Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888)); }
        @Override public void drawLine(float startX, float startY, float stopX, float stopY, Paint p) { lines++; }
        /**
         * One increment per call, however many segments pts holds.
         */
        @Override public void drawLines(float[] pts, Paint p) { lines++; }
        @Override public void drawPath(Path path, Paint p) { paths++; }
        @Override public void drawRect(float l, float t, float r, float b, Paint p) { rects++; }
        @Override public void drawRect(RectF r, Paint p) { rects++; }
        @Override public void drawText(String s, float x, float y, Paint p) { texts++; }
    }

    /**
     * Polls until the chart holds a list that is a different instance from old and is not empty.
     * Identity is compared, not content. For example, passing the daily bars as old makes the loop
     * ignore them until the 1-day fetch replaces the list.
     */
    private static List<PriceHistoryItem> waitForBars(FinancialChartView fcv, List<PriceHistoryItem> old) throws Exception {
        long end = System.currentTimeMillis() + StandInLogIn.BUDGET_MS;
        while (System.currentTimeMillis() < end) {
            // Runs the work posted to the main looper, such as deliveries of fetched history,
            // before the data is read.
            shadowOf(Looper.getMainLooper()).idle();
            List<PriceHistoryItem> d = fcv.getMainChartData();
            if (d != null && d != old && !d.isEmpty()) return d;
            // A new but empty list means the fetch failed. It becomes old, so it is not handled
            // twice, and updateChart requests the history again.
            if (d != null && d != old && d.isEmpty()) { old = d; fcv.updateChart(); } // an error answer: ask again
            Thread.sleep(20);
        }
        // Reached only after StandInLogIn.BUDGET_MS passes without a new non-empty list.
        throw new AssertionError("no price history reached the chart");
    }

    /**
     * Measures and lays out at an exact 800 by 500 so the view has a real size; with zero size
     * there would be nothing to count.
     */
    private static CountingCanvas draw(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 800, 500);
        CountingCanvas c = new CountingCanvas();
        v.draw(c);
        return c;
    }

    @Test
    public void priceHistoryFromTheEdgeIsDrawnInEachStyleAndPeriod() throws Exception {
        // setup() takes the activity through create, start and resume, so it can host the inflated
        // chart.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manifest has no versionName (the build's gradle step set it), so ReaderUtil read null;
        // ConsumerApi sends it as "version".
        if (com.bralador.mobile.api.util.ReaderUtil.VERSION == null) com.bralador.mobile.api.util.ReaderUtil.VERSION = "1.0";
        ChartSettings saved = ChartSettings.getDefaults(activity, true);
        // The period is saved before the layout is inflated, so the chart starts from daily bars.
        saved.setPeriod(ChartSettings.PERIOD_3M); // daily bars
        ChartSettings.saveSettings(saved, activity);

        // inflated as the chart screen (ChartFragment) inflates it
        View root = android.view.LayoutInflater.from(activity).inflate(R.layout.fragment_security_chart, null);
        activity.setContentView(root);
        SecurityTechnicalChart chart = root.findViewById(R.id.security_chart);
        chart.onResume();
        FinancialChartView fcv = chart.findViewById(R.id.chart);

        QuoteDO q = new QuoteDO();
        q.symbol = "AAPL";
        // The quote carries only the symbol; the test then waits for the history the chart asks
        // for.
        chart.onQuote(Quote.makeQuote(Symbol.createSymbol("AAPL"), q));
        List<PriceHistoryItem> bars = waitForBars(fcv, null);

        // Three months of daily bars, counted by the provider's rule (26 a month), oldest first.
        assertEquals(3 * 26, bars.size());
        // The check is strict, so two bars with the same date also fail it.
        for (int i = 1; i < bars.size(); i++) assertTrue(bars.get(i - 1).date < bars.get(i).date);
        PriceHistoryItem last = bars.get(bars.size() - 1);
        // Checks that the newest bar is consistent: low ≤ close ≤ high, and the price is positive.
        assertTrue(last.high >= last.close && last.close >= last.low && last.low > 0);
        assertTrue(last.volume > 0);

        ChartView main = fcv.getMainChartView();
        // The main view's series must hold every fetched bar, none dropped.
        assertEquals(bars.size(), main.getMainSeriesDataCount());

        // Each style builds its own series and paints it.
        ChartStyle[] styles = {ChartStyle.LINE, ChartStyle.MOUNTAIN, ChartStyle.OHLC, ChartStyle.CANDLESTICK};
        Class<?>[] kinds = {LineSeries.class, AreaSeries.class, OHLCSeries.class, CandleStickSeries.class};
        // styles and kinds are parallel arrays. For example, i = 2 sets OHLC and expects
        // OHLCSeries as the first series.
        for (int i = 0; i < styles.length; i++) {
            ChartSettings cs = fcv.getSettings();
            cs.setChartStyle(styles[i]);
            // The same bars are set again after the style changes, and the check below relies on
            // this to rebuild seriesArray in the new style.
            fcv.setMainChartData(bars);
            Series s = main.seriesArray.get(0);
            assertEquals(styles[i].name(), kinds[i], s.getClass());
            CountingCanvas c = draw(main);
            assertTrue(styles[i] + " painted nothing", c.lines + c.paths + c.rects > 0);
        }

        // Period 1d: minute bars of the last day (with pre/post-market), fetched again.
        ((RadioButton) chart.findViewById(R.id.btn_chart_1d)).setChecked(true);
        // Passing the daily bars as old makes only the list from the new 1-day fetch count.
        List<PriceHistoryItem> day = waitForBars(fcv, bars);
        assertEquals(ChartSettings.PERIOD_1D, ChartSettings.loadSettings(activity).getPeriod());
        // More than 70 bars for one day, which only intraday bars can give.
        assertTrue(day.size() > 70);
        // The first two bars are less than 30 minutes (1,800,000 ms) apart; daily bars would be a
        // day apart and fail.
        assertTrue(day.get(1).date - day.get(0).date < 30 * 60_000L);
        CountingCanvas d = draw(fcv.getMainChartView());
        assertTrue(d.lines + d.paths + d.rects > 0);
        // Drains any work still posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
