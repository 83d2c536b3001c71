/*
 * Exercises the security chart, inflated from the fragment's layout onto a bare activity in an 800
 * by 500 dp configuration. It covers touch zoom and scroll, crosshairs, edited study parameters,
 * extended-hours shading and volume, period changes, comparison lines, streaming ticks and fund
 * period limits. Each test saves ChartSettings and then calls openChart, which inflates the
 * layout, resumes the chart and hands it a quote; waitForBars then polls until the chart view
 * holds price history. Touches are built by touch with explicit times and dispatched to the chart,
 * its scroller or the crosshair view. layOut advances the main looper so layout and posted scrolls
 * run between steps, and RecordingCanvas counts what a draw paints.
 */
package com.bralador.mobile3.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile.api.model.QuoteDO;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdachart.event.RemoveUpperIndicatorEvent;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.AxisType;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdachart.studies.PercentHistoryList;
import com.bralador.mobile.tdachart.studies.RSIIndicator;
import com.bralador.mobile.tdachart.studies.VolumeIndicator;
import com.bralador.mobile.tdachart.ui.ChartLayout;
import com.bralador.mobile.tdachart.ui.ChartView;
import com.bralador.mobile.tdachart.ui.FinancialChartView;
import com.bralador.mobile.tdachart.ui.MainChartView;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.ChartIndicatorParametersActivity;
import com.bralador.mobile3.activities.ChartOptionsActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

/**
 * The security chart under a user's hand: scroll and zoom by touch, study parameters read back by the chart,
 * pre/post market and volume, a comparison symbol. The security chart as ChartFragment inflates it,
 * fed from EdgeApi.getPriceHistory through the HTTP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h500dp")
public class SecurityChartInteractionTest {
    /**
     * Size of the bitmap behind RecordingCanvas; the tests only read its counts, never its pixels.
     */
    private static final int W = 800, H = 500;

    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /** Records the rects and paths the chart paints. */
    static class RecordingCanvas extends Canvas {
        /**
         * Counts drawPath calls; the volume test compares two draws and takes the difference as
         * the paths the in-line volume adds.
         */
        int paths;
        /**
         * Each drawRect call adds an entry, so shaded zones can be found by paint color with a
         * nonzero width.
         */
        final java.util.List<int[]> rects = new java.util.ArrayList<>(); // color, width
        /**
         * A real bitmap backs the canvas, so draw calls that are not overridden still have a
         * target.
         */
        RecordingCanvas() { super(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)); }
        @Override public void drawPath(Path path, Paint p) { paths++; }
        /**
         * Only the RectF overload is recorded; a drawRect call with four floats goes to Canvas
         * unrecorded.
         */
        @Override public void drawRect(RectF r, Paint p) { rects.add(new int[]{p.getColor(), (int) r.width()}); }
    }

    /**
     * These three fields are set by openChart, and each test reads them only after calling it.
     */
    private Activity activity;
    private SecurityTechnicalChart chart;
    private FinancialChartView fcv;

    private void openChart(ChartSettings saved) {
        // Defaults to the equity asset type "E".
        openChart(saved, "AAPL", "E");
    }

    /** The security chart with the saved settings, given the symbol's quote (assetType: QuoteDO's one-letter code). */
    private void openChart(ChartSettings saved, String symbol, String assetType) {
        // A plain Activity hosts the layout, so no fragment lifecycle runs and the test drives
        // onResume and onPause itself.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Saved before inflation, so the settings are already stored when the chart is resumed
        // below.
        ChartSettings.saveSettings(saved, activity);
        View root = LayoutInflater.from(activity).inflate(R.layout.fragment_security_chart, null);
        activity.setContentView(root);
        chart = root.findViewById(R.id.security_chart);
        chart.onResume();
        fcv = chart.findViewById(R.id.chart);
        QuoteDO q = new QuoteDO();
        q.symbol = symbol;
        q.assetType = assetType;
        // Handing over a quote names the security; the bars arrive afterwards, which is why every
        // test calls waitForBars next.
        chart.onQuote(Quote.makeQuote(Symbol.createSymbol(symbol), q));
    }

    private ChartSettings defaults(int period) {
        Context c = org.robolectric.RuntimeEnvironment.getApplication();
        ChartSettings cs = ChartSettings.getDefaults(c, true);
        // Only the period differs from the defaults; each test changes anything else it needs
        // afterwards.
        cs.setPeriod(period);
        return cs;
    }

    /**
     * Returns the chart's own list, not a copy, so later ticks and identity checks act on what the
     * chart holds.
     */
    private List<PriceHistoryItem> waitForBars() throws Exception {
        StandInLogIn.waitFor("price history", () -> fcv.getMainChartData() != null && !fcv.getMainChartData().isEmpty());
        return fcv.getMainChartData();
    }

    /** Lets the window's next layout pass and the chart's posted scroll to the newest bar run. */
    private void layOut() {
        // Advances 200 ms of looper time, which runs the posted layout and scroll work queued
        // before that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
    }

    /**
     * Builds a finger event with one pointer per x, pointer ids 0 to n-1, all at the same y; down
     * is the gesture's start time and t is this event's time. For a second finger the caller ORs
     * index 1 shifted by ACTION_POINTER_INDEX_SHIFT into the action.
     */
    private static MotionEvent touch(long down, long t, int action, float[] xs, float y) {
        int n = xs.length;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments are zero meta and button state, x and y precision 1, and zero
        // device, edge flags, source and flags.
        return MotionEvent.obtain(down, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void pinchZoomsInAndADragScrollsTheVisibleBars() throws Exception {
        openChart(defaults(ChartSettings.PERIOD_1Y));
        List<PriceHistoryItem> bars = waitForBars();
        layOut();
        ChartView main = fcv.getMainChartView();
        ChartLayout layout = fcv.findViewById(R.id.chart_container);
        View scroller = fcv.getScrollView();
        assertTrue("chart has no height", fcv.getHeight() > 200);
        // a year of daily bars fits the width at first: all of them are visible
        assertEquals(0, main.leftIndex);
        assertEquals(bars.size() - 1, main.rightIndex);
        // The step, in pixels per bar, before the gesture; the zoom is judged against it.
        float step = layout.getStepX();

        // two fingers spread apart on the chart: the scale detector zooms in
        long t0 = SystemClock.uptimeMillis();
        // t is advanced by hand so each event carries a later time than the one before.
        long t = t0;
        fcv.dispatchTouchEvent(touch(t0, t, MotionEvent.ACTION_DOWN, new float[]{300}, 200));
        fcv.dispatchTouchEvent(touch(t0, t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{300, 500}, 200));
        // Each move widens the gap by 60 px: from 200 px apart (300 to 500) to 680 px (60 to 740)
        // after eight moves, a span ratio of 3.4.
        for (int i = 1; i <= 8; i++) {
            fcv.dispatchTouchEvent(touch(t0, t += 20, MotionEvent.ACTION_MOVE, new float[]{300 - 30 * i, 500 + 30 * i}, 200));
            layOut(); // a frame between moves
        }
        fcv.dispatchTouchEvent(touch(t0, t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                new float[]{60, 740}, 200));
        fcv.dispatchTouchEvent(touch(t0, t += 10, MotionEvent.ACTION_UP, new float[]{60}, 200));
        float zoomed = layout.getStepX();
        // The bound of 1.5 is well under the 3.4 spread, so it asserts only a clear zoom-in.
        assertTrue("step " + step + " -> " + zoomed, zoomed > step * 1.5f);
        // The shared config must hold the same step as the layout, or other views would draw at
        // the old scale.
        assertEquals(zoomed, TDAChartConfig.INSTANCE.getStepX(), 0.001f);
        int shown = main.rightIndex - main.leftIndex;
        assertTrue("bars shown after zoom: " + shown, shown < bars.size() / 2);
        // the bars shown are the scroller's width, less the price axis, over the new step
        float axis = TDAChartConfig.INSTANCE.getGutterRight() * TDAChartConfig.INSTANCE.getDensity();
        assertEquals((scroller.getWidth() - axis) / zoomed, shown, 2);

        // the chart is now wider than the screen; a drag to the left shows newer bars
        layOut();
        assertTrue(layout.getWidth() > scroller.getWidth());
        int left = main.leftIndex;
        int scrollX = scroller.getScrollX();
        t0 = SystemClock.uptimeMillis();
        t = t0;
        // Ten moves of 30 px, 100 ms apart, drag the finger 300 px to the left in all.
        fcv.dispatchTouchEvent(touch(t0, t, MotionEvent.ACTION_DOWN, new float[]{500}, 200));
        for (int i = 1; i <= 10; i++) {
            fcv.dispatchTouchEvent(touch(t0, t += 100, MotionEvent.ACTION_MOVE, new float[]{500 - 30 * i}, 200));
        }
        fcv.dispatchTouchEvent(touch(t0, t += 100, MotionEvent.ACTION_UP, new float[]{200}, 200));
        // Lets any scroll still in progress settle before the position is read.
        shadowOf(Looper.getMainLooper()).idle();
        int moved = scroller.getScrollX() - scrollX;
        // More than 100 of the 300 dragged pixels must reach the scroller.
        assertTrue("scrolled by " + moved, moved > 100);
        assertTrue(main.leftIndex > left);
        // Pixels scrolled divided by the step gives the bars moved; for example, 300 px at 12 px a
        // bar is 25, allowing a difference of 2.
        assertEquals(moved / zoomed, main.leftIndex - left, 2);
        // A drag shifts the window and leaves its width unchanged.
        assertEquals(shown, main.rightIndex - main.leftIndex, 2);
    }

    @Test
    public void studyParametersEditedOnTheirScreenAreUsedByTheChart() throws Exception {
        ChartSettings cs = defaults(ChartSettings.PERIOD_3M);
        cs.getLowerIndicatorSettings(LowerIndicator.RSI).setActive(true);
        openChart(cs);
        waitForBars();
        // Before the edit, the label shows the default length of 14.
        assertEquals("RSI(14)", rsiView().lowerIndicator.label.toString());

        // RSI's parameters screen, as the indicator list opens it (lower table, key 9)
        Intent edit = new Intent(activity, ChartIndicatorParametersActivity.class)
                .putExtra("INDICATOR", 9).putExtra("INDICATOR_TYPE", true).putExtra("INDICATOR_NAME", "RSI");
        // Only setup, pause and stop run on this screen, so the test depends on those steps to
        // carry the typed value over to the chart.
        ActivityController<ChartIndicatorParametersActivity> pc = Robolectric.buildActivity(ChartIndicatorParametersActivity.class, edit).setup();
        LinearLayout fields = pc.get().findViewById(R.id.indicator_parameters);
        ((EditText) fields.getChildAt(1)).setText("5");
        pc.pause().stop();

        // back on the chart: it reloads the settings and computes RSI over 5 bars
        chart.onPause();
        // The pause and resume pair models leaving the chart and returning, and the assertions
        // below expect the edited setting to be read again.
        chart.onResume();
        shadowOf(Looper.getMainLooper()).idle();
        ChartView rsi = rsiView();
        assertEquals("RSI(5)", rsi.lowerIndicator.label.toString());
        List<PriceHistoryItem> bars = fcv.getMainChartData();
        // the 70 and 30 guide lines come first, then RSI
        assertEquals(3, rsi.seriesArray.size());
        // Index 2 is the RSI line after the two guide lines; it holds one point per bar.
        List<PriceHistoryItem> line = rsi.seriesArray.get(2).getSeriesData();
        assertEquals(bars.size(), line.size());
        // Fetches the same bars with the lookback a 5-bar study needs, so RSI can be computed here
        // independently of the chart.
        List<PriceHistoryItem> withLookback = fcv.php.getPriceHistoryBarsForIndicator("AAPL", 4, "Daily", bars.size(), 5);
        List<PriceHistoryItem> five = RSIIndicator.calculateRSI(withLookback, 5);
        List<PriceHistoryItem> fourteen = RSIIndicator.calculateRSI(withLookback, 14);
        double last = line.get(line.size() - 1).close;
        assertEquals(five.get(five.size() - 1).close, last, 1e-9);
        // Computing both lengths from the same bars shows that the drawn value matches 5 and
        // differs from 14 by more than 1e-6, so the default was not kept.
        assertTrue(Math.abs(fourteen.get(fourteen.size() - 1).close - last) > 1e-6);
    }

    @Test
    public void twoLowerStudiesAreStackedUnderTheChartInsideItsHeight() throws Exception {
        ChartSettings cs = defaults(ChartSettings.PERIOD_3M);
        cs.getLowerIndicatorSettings(LowerIndicator.RSI).setActive(true);
        cs.getLowerIndicatorSettings(LowerIndicator.MACD).setActive(true);
        openChart(cs);
        waitForBars();
        layOut();
        ChartLayout layout = fcv.findViewById(R.id.chart_container);
        // The main chart plus the two studies.
        assertEquals(3, layout.getChildCount());
        assertTrue("chart has no height", layout.getHeight() > 200);
        // each study starts below the chart or study above it and ends inside the layout
        int top = layout.getChildAt(0).getBottom();
        for (int i = 1; i < 3; i++) {
            View study = layout.getChildAt(i);
            assertTrue("study " + i + " above " + top + ": " + study.getTop(), study.getTop() >= top);
            assertTrue("study " + i + " ends at " + study.getBottom(), study.getBottom() <= layout.getHeight());
            top = study.getBottom();
        }
        // The last study ends exactly at the layout's height, so the stack fills it.
        assertEquals(layout.getHeight(), top);
    }

    private ChartView rsiView() {
        for (ChartView v : fcv.getLowerIndicatorViews()) {
            // Matched by the enum's name; the test fails if no lower view carries RSI.
            if (v.lowerIndicator.name.equals(LowerIndicator.RSI.name())) return v;
        }
        throw new AssertionError("no RSI under the chart");
    }

    @Test
    public void oneDayChartShadesPreAndPostMarketAndShowsVolume() throws Exception {
        ChartSettings cs = defaults(ChartSettings.PERIOD_1D);
        cs.getUpperIndicatorSettings(UpperIndicator.INVOL).setActive(true);
        cs.getLowerIndicatorSettings(LowerIndicator.VOLUME).setActive(true);
        openChart(cs);
        List<PriceHistoryItem> bars = waitForBars();

        // the 1d chart asks for extended hours: the latest day has bars outside 9:30-16:00
        ZoneId ny = ZoneId.of("America/New_York");
        int outside = 0;
        long day = -1;
        for (PriceHistoryItem b : bars) {
            ZonedDateTime z = Instant.ofEpochMilli(b.date).atZone(ny);
            int m = z.getHour() * 60 + z.getMinute();
            if (m < 9 * 60 + 30 || m >= 16 * 60) outside++;
            // The first bar fixes the day, and every later bar must fall on the same date.
            if (day == -1) day = z.toLocalDate().toEpochDay();
            assertEquals("one day only", day, z.toLocalDate().toEpochDay());
        }
        assertTrue("no pre/post market bars", outside > 0);

        layOut();
        ChartView main = fcv.getMainChartView();
        // Measured at its laid-out size, so the draw below uses the real geometry.
        main.measure(View.MeasureSpec.makeMeasureSpec(main.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(main.getHeight(), View.MeasureSpec.EXACTLY));
        RecordingCanvas c = new RecordingCanvas();
        main.draw(c);
        int shade = TDAChartConfig.INSTANCE.getExtendedColor(activity);
        boolean shaded = false;
        // A rect counts as shading when it has the extended-hours color and a positive width.
        for (int[] r : c.rects) shaded |= r[0] == shade && r[1] > 0;
        assertTrue("extended hours not shaded", shaded);

        // in-line volume: one bar per traded minute under the price line
        RecordingCanvas withVolume = c;
        ((MainChartView) main).upperIndicatorsSet.clear();
        RecordingCanvas without = new RecordingCanvas();
        main.draw(without);
        // Inclusive index range, so an index range of 0 to 9 shows 10 bars.
        int shown = main.rightIndex - main.leftIndex + 1;
        assertTrue(withVolume.paths - without.paths >= shown - 1);

        // the volume study below the chart carries each bar's volume
        ChartView volume = null;
        for (ChartView v : fcv.getLowerIndicatorViews()) if (v.lowerIndicator instanceof VolumeIndicator) volume = v;
        assertNotNull("no volume study", volume);
        // Series 0 carries each bar's volume in its close field, compared within 0.5.
        List<PriceHistoryItem> vol = volume.seriesArray.get(0).getSeriesData();
        assertEquals(bars.size(), vol.size());
        for (int i = 0; i < bars.size(); i++) assertEquals(bars.get(i).volume, vol.get(i).close, 0.5);
        assertTrue(bars.get(bars.size() - 1).volume > 0);
    }

    @Test
    public void fiveDayChartAfterAOneDayChartAtTheSameFrequencyShowsFiveDays() throws Exception {
        // the 1d chart at 5 minutes fetches three days of 5-minute bars (its studies look back over them)
        ChartSettings cs = defaults(ChartSettings.PERIOD_1D);
        // Frequency 5 is set for the 1d period only; the 5d switch below keeps the same frequency.
        cs.setPeriodFrequency(ChartSettings.PERIOD_1D, 5);
        openChart(cs);
        List<PriceHistoryItem> oneDay = waitForBars();

        // 5d, also at 5 minutes: the last five trading days (today's before the open has no bars yet)
        chart.updateChart(ChartSettings.PERIOD_5D);
        // The list is compared by reference with the 1d list, so the old data is not mistaken for
        // the 5d result.
        StandInLogIn.waitFor("five-day bars", () -> fcv.getMainChartData() != null && fcv.getMainChartData() != oneDay
                && !fcv.getMainChartData().isEmpty());
        ZoneId ny = ZoneId.of("America/New_York");
        long days = fcv.getMainChartData().stream()
                .map(b -> Instant.ofEpochMilli(b.date).atZone(ny).toLocalDate()).distinct().count();
        // Four days, not five, is the floor, because a run before the open has no bars for today.
        assertTrue("days shown: " + days, days >= 4);
    }

    @Test
    public void aComparisonSymbolPickedInOptionsIsDrawnAsPercentChange() throws Exception {
        openChart(defaults(ChartSettings.PERIOD_3M));
        List<PriceHistoryItem> bars = waitForBars();

        // Chart options, comparisons: tap "S&P 500"
        ChartOptionsActivity options = Robolectric.buildActivity(ChartOptionsActivity.class,
                ChartOptionsActivity.createIntent(activity, ChartOptionsActivity.COMPARISON)).setup().get();
        // Lets the options screen attach its fragment before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = options.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ListView list = ((com.bralador.mobile3.app.BaseListContentFragment) f).getListView();
        // Skips the header views, and the +1 takes the second data row; getView builds that row so
        // the click has a view to pass.
        int pos = list.getHeaderViewsCount() + 1;
        View row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, pos);
        // The pick is stored straight into the saved settings, which the chart reads on resume.
        assertEquals("$SPX.X", ChartSettings.loadSettings(activity).getComparison());

        // back on the chart: both lines on a percentage axis
        chart.onPause();
        chart.onResume();
        ChartView main = fcv.getMainChartView();
        StandInLogIn.waitFor("comparison line", () -> main.seriesArray.size() > 1);
        assertEquals(AxisType.PERCENTAGE, main.vaxis.getAxisType());
        List<PriceHistoryItem> mainLine = main.seriesArray.get(0).getSeriesData();
        // Each line is measured from its first bar, so the first point is 0.
        assertEquals(0.0, mainLine.get(0).close, 1e-9);
        assertEquals(PercentHistoryList.toPercent(bars.get(bars.size() - 1).close, bars.get(0).close),
                mainLine.get(mainLine.size() - 1).close, 1e-9);

        Series cmp = main.seriesArray.get(1);
        List<PriceHistoryItem> spx = fcv.mComparedChartData;
        assertEquals(bars.size(), cmp.getSeriesData().size());
        // Each loop pass overwrites, so with dates in order base ends on the last compared close
        // at or before the first main bar, and lastSpx on the last at or before the last main bar.
        double base = Double.NaN, lastSpx = Double.NaN;
        for (PriceHistoryItem s : spx) {
            if (s.date <= bars.get(0).date) base = s.close;
            if (s.date <= bars.get(bars.size() - 1).date) lastSpx = s.close;
        }
        // If every compared bar comes after the first main bar, the first compared close is the
        // base.
        if (Double.isNaN(base)) base = spx.get(0).close;
        assertEquals(PercentHistoryList.toPercent(lastSpx, base),
                cmp.getSeriesData().get(cmp.getSeriesData().size() - 1).close, 1e-9);
        assertEquals("$SPX.X", ((MainChartView) main).comparison.symbol);
    }

    private void tick(long time, double last, long volume) {
        // Builds a quote with a trade time in epoch milliseconds, a last price and a cumulative
        // volume, with close fixed at 100, for the same symbol openChart uses by default.
        QuoteDO q = new QuoteDO();
        q.symbol = "AAPL";
        q.last = last;
        q.close = 100;
        q.volume = volume;
        q.tradets = time;
        chart.onQuote(Quote.makeQuote(Symbol.createSymbol("AAPL"), q));
    }

    @Test
    public void streamingQuotesExtendTheLastBarOrOpenANewOneInMarketHoursOnly() throws Exception {
        openChart(defaults(ChartSettings.PERIOD_3M));
        List<PriceHistoryItem> bars = waitForBars();
        int n = bars.size();
        PriceHistoryItem lastBar = bars.get(n - 1);
        long day = lastBar.date; // daily bars start at midnight, New York
        double volume = lastBar.volume, high = lastBar.high;
        // One hour in milliseconds.
        long h = 3_600_000L;

        // 10:00 on the bar's day: the bar takes the price; the first volume is only a baseline
        tick(day + 10 * h, high + 1, 1_000_000);
        assertEquals(n, bars.size());
        assertEquals(high + 1, lastBar.close, 1e-9);
        assertEquals(high + 1, lastBar.high, 1e-9);
        assertEquals(volume, lastBar.volume, 1e-9);
        // the same tick again (same time and volume) changes nothing
        tick(day + 10 * h, high + 50, 1_000_000);
        assertEquals(high + 1, lastBar.close, 1e-9);
        // a minute later with 250 more shares: the difference is added
        tick(day + 10 * h + 60_000, lastBar.low - 1, 1_000_250);
        assertEquals(lastBar.low, lastBar.close, 1e-9);
        assertEquals(volume + 250, lastBar.volume, 1e-9);
        // 8:00 is outside market hours on a daily chart: dropped
        double close = lastBar.close;
        // 8:00 is before the open, so this tick is ignored on a daily chart.
        tick(day + 8 * h, close + 5, 1_000_400);
        assertEquals(n, bars.size());
        assertEquals(close, lastBar.close, 1e-9);
        // the next day at 10:00: a new bar, stamped at the end of the last one
        tick(day + 34 * h, 77.5, 1_000_500);
        assertEquals(n + 1, bars.size());
        PriceHistoryItem added = bars.get(n);
        assertEquals(day + 24 * h, added.date);
        assertEquals(77.5, added.open, 1e-9);
        assertEquals(77.5, added.close, 1e-9);
        assertEquals(250, added.volume, 1e-9);
        // The main view's own count includes the new bar, so it draws the bar as well.
        assertEquals(n + 1, fcv.getMainChartView().getMainSeriesDataCount());
    }

    @Test
    public void aFundHasNoOneOrFiveDayChartAndFallsBackToThreeMonths() throws Exception {
        // Asset type "F" with the 1d period saved.
        openChart(defaults(ChartSettings.PERIOD_1D), "VFIAX", "F");

        assertEquals(View.GONE, chart.findViewById(R.id.btn_chart_1d).getVisibility());
        assertEquals(View.GONE, chart.findViewById(R.id.btn_chart_5d).getVisibility());
        assertTrue(((android.widget.RadioButton) chart.findViewById(R.id.btn_chart_3m)).isChecked());
        // The fallback is saved as well as shown, so the next load asks for 3M.
        assertEquals(ChartSettings.PERIOD_3M, ChartSettings.loadSettings(activity).getPeriod());
        // asking for 5 days again is refused the same way (its button is hidden: the chart's own request)
        chart.updateChart(ChartSettings.PERIOD_5D);
        assertTrue(((android.widget.RadioButton) chart.findViewById(R.id.btn_chart_3m)).isChecked());
        assertEquals(ChartSettings.PERIOD_3M, ChartSettings.loadSettings(activity).getPeriod());
        List<PriceHistoryItem> bars = waitForBars();
        // The exact count is pinned, so any change in the bars the 3M request returns shows up
        // here.
        assertEquals(3 * 26, bars.size());

        // a stock afterwards gets its 1d and 5d buttons back
        QuoteDO s = new QuoteDO();
        s.symbol = "AAPL";
        chart.onQuote(Quote.makeQuote(Symbol.createSymbol("AAPL"), s));
        assertEquals(View.VISIBLE, chart.findViewById(R.id.btn_chart_1d).getVisibility());
    }

    @Test
    public void longPressShowsCrosshairsWhichHoldTheChartAndScrollItFromTheEdge() throws Exception {
        openChart(defaults(ChartSettings.PERIOD_1Y));
        waitForBars();
        layOut();
        // Six zoom steps about x 400, each followed by a layout pass, make the chart wider than
        // the screen; scrolling to 0 gives a fixed starting point.
        for (int i = 0; i < 6; i++) { fcv.zoom(true, 400); layOut(); }
        fcv.setScrollPosition(0);
        ChartView main = fcv.getMainChartView();
        View scroller = fcv.getScrollView();
        View crosshair = fcv.findViewById(R.id.chart_crosshair);
        assertEquals(View.GONE, crosshair.getVisibility());

        // a long press on the chart turns the crosshairs on
        long t0 = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(touch(t0, t0, MotionEvent.ACTION_DOWN, new float[]{400}, 100));
        // A single down with no move or up; one second of looper time passes the long-press
        // timeout.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        assertTrue(fcv.isCrosshairsEnabled());
        assertEquals(View.VISIBLE, crosshair.getVisibility());

        // with crosshairs on, a drag does not move the chart
        long t = SystemClock.uptimeMillis();
        for (int i = 1; i <= 8; i++) {
            // Eight moves of 40 px, 320 px in all, would scroll the chart if it were not held.
            scroller.dispatchTouchEvent(touch(t0, t += 100, MotionEvent.ACTION_MOVE, new float[]{400 - 40 * i}, 100));
        }
        scroller.dispatchTouchEvent(touch(t0, t += 100, MotionEvent.ACTION_UP, new float[]{80}, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, scroller.getScrollX());
        int left = main.leftIndex;

        // holding the crosshair at the right edge scrolls one bar every 100 ms until released
        layOut();
        // Half the crosshair view's height; a positive value shows that the view was laid out.
        float y = crosshair.getHeight() / 2f;
        assertTrue(y > 0);
        // Two pixels inside the right edge, where holding scrolls the chart.
        float x = crosshair.getWidth() - 2;
        t0 = SystemClock.uptimeMillis();
        crosshair.dispatchTouchEvent(touch(t0, t0, MotionEvent.ACTION_DOWN, new float[]{x}, y));
        // Held for 1050 ms, about 10 bars at one per 100 ms; the range 5 to 12 allows for timer
        // slack.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1050));
        crosshair.dispatchTouchEvent(touch(t0, t0 + 1050, MotionEvent.ACTION_UP, new float[]{x}, y));
        int moved = main.leftIndex - left;
        assertTrue("bars moved: " + moved, moved >= 5 && moved <= 12);
        // A further 500 ms after release must not move the chart, so the edge scroll stops on
        // ACTION_UP.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(left + moved, main.leftIndex);
    }

    @Test
    public void removingTheComparisonShowsTheRemovalNote() throws Exception {
        ChartSettings saved = defaults(ChartSettings.PERIOD_3M);
        // The comparison is saved before opening, so the chart starts with it.
        saved.setComparison("$SPX.X");
        openChart(saved);
        waitForBars();
        MainChartView main = (MainChartView) fcv.getMainChartView();
        StandInLogIn.waitFor("comparison line", () -> main.comparison != null);

        // what a tap on the comparison label's X posts
        Base.postEvent(new RemoveUpperIndicatorEvent(main.comparison));
        // Lets the posted event be handled and the note dialog be shown.
        shadowOf(Looper.getMainLooper()).idle();

        // the note is the plain text, its string having no icon
        android.app.Dialog note = ShadowDialog.getLatestDialog();
        assertNotNull("no removal note", note);
        // Collects every text in the dialog's window and looks for the exact string.
        List<String> shown = StandInLogIn.texts(note.getWindow().getDecorView());
        assertTrue("note: " + shown, shown.contains(activity.getString(R.string.chart_close_compare)));
    }
}
