/*
 * Drives BalanceHistoryChartView inside a Robolectric activity, with 30 daily balances drawn as
 * one line series. The chart is then measured, laid out and drawn onto a CountingCanvas to show
 * that paint calls happen. Next a comparison with SPY is requested from the back-end server
 * started once for the class, which turns both lines into percent change. The comparison arrives
 * asynchronously, so the test polls before reading the series, and removing the comparison must
 * bring back the raw balances.
 */
package com.bralador.mobile.tdachart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.BalanceHistoryItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The balance history chart drawn, alone and compared with an index from the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BalanceHistoryChartViewTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Counts line and path draw calls instead of painting them, and the bitmap only gives the
     * canvas its 800 by 500 size.
     */
    static class CountingCanvas extends Canvas {
        int painted;
        CountingCanvas() { super(Bitmap.createBitmap(800, 500, Bitmap.Config.ARGB_8888)); }
        @Override public void drawLine(float startX, float startY, float stopX, float stopY, Paint p) { painted++; }
        @Override public void drawLines(float[] pts, Paint p) { painted++; }
        @Override public void drawPath(Path path, Paint p) { painted++; }
    }

    @Test
    public void balancesAreDrawnAndComparedWithAnIndex() throws Exception {
        // setup() takes the activity through create, start and resume, so it can host the view and
        // the view's onResume can run against a live activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The manifest has no versionName (the build's gradle step set it), so ReaderUtil read null;
        // ConsumerApi sends it as "version".
        if (com.bralador.mobile.api.util.ReaderUtil.VERSION == null) com.bralador.mobile.api.util.ReaderUtil.VERSION = "1.0";
        BalanceHistoryChartView view = new BalanceHistoryChartView(activity);
        activity.setContentView(view);
        view.onResume();

        List<BalanceHistoryItem> balances = new ArrayList<>();
        // Starting 40 days back puts all 30 dates in the past, the last one 11 days ago (start
        // plus 29 days).
        long day = 86_400_000L, start = System.currentTimeMillis() - 40 * day;
        // Balances rise by 100 a day from 10 000, so day 29 is 10 000 + 2 900 = 12 900, the value
        // checked below.
        for (int i = 0; i < 30; i++) balances.add(new BalanceHistoryItem(new Date(start + i * day), 10_000 + 100 * i));
        view.drawChart(balances, 3);

        ChartView chart = view.getMainChart();
        assertEquals(1, chart.seriesArray.size());
        Series main = chart.seriesArray.get(0);
        assertTrue(main instanceof LineSeries);
        assertEquals(30, main.getSeriesDataCount());
        assertEquals(12_900, main.getSeriesData().get(29).close, 0.001);
        // Exact 800 by 500 specs and a layout give the chart a real size, so draw() has an area to
        // plot into.
        chart.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 800, 500);
        CountingCanvas c = new CountingCanvas();
        chart.draw(c);
        assertTrue(c.painted > 0);

        // compared with SPY: its price history comes from the edge, and both lines turn to percent
        view.drawComparisonChart("SPY");
        // Polls until the predicate holds, because the index history is fetched off the test
        // thread.
        StandInLogIn.waitFor("a comparison line", () -> chart.seriesArray.size() >= 2);
        // After the comparison the balance line stays first, now in percent, so day 0 becomes 0.
        Series pct = chart.seriesArray.get(0);
        assertEquals(0.0, pct.getSeriesData().get(0).close, 0.001);
        assertEquals(29.0, pct.getSeriesData().get(29).close, 0.001); // 12 900 / 10 000 - 1
        assertTrue(chart.seriesArray.get(1).getSeriesDataCount() > 0);

        // Dropping the comparison leaves a single series in the original dollar units.
        view.removeComparisonChart();
        assertEquals(1, chart.seriesArray.size());
        assertEquals(12_900, chart.seriesArray.get(0).getSeriesData().get(29).close, 0.001);
    }
}
