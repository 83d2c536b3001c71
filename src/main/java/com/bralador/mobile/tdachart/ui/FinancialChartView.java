/*
 * Hosts a horizontally scrolling price chart made of one MainChartView and one ChartView for each
 * lower indicator, all inside ChartLayout. Bars come from a PriceHistoryProviderInterface.
 * setSymbol reads ChartSettings, so settings must be in place first. It shows the loading state
 * and draws any cached bars at once; ChartDataEvent and OneDayChartDataEvent, delivered while
 * subscribed between onResume and onPause, fill in the rest through setMainChartData. Streaming
 * ticks passed to addStreaming extend or append bars. Touches on the scroller drive zoom and
 * crosshairs, and every scroll change pushes the visible pixel range into each chart view.
 */
package com.bralador.mobile.tdachart.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.common.primitives.Ints;
import com.bralador.mobile.Base;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.event.ChartDataEvent;
import com.bralador.mobile.tdachart.event.CrosshairsToggleEvent;
import com.bralador.mobile.tdachart.event.OneDayChartDataEvent;
import com.bralador.mobile.tdachart.event.RemoveLowerIndicatorEvent;
import com.bralador.mobile.tdachart.event.RemoveUpperIndicatorEvent;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryIntervalType;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryProvider;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryProviderInterface;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.AxisType;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.IndicatorType;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdachart.studies.ChartIndicator;
import com.bralador.mobile.tdachart.studies.ComparisonChartIndicator;
import com.bralador.mobile.tdachart.studies.PercentHistoryList;
import com.bralador.mobile.util.Util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class FinancialChartView extends RelativeLayout {

    /**
     * Its scroll offset decides which slice of the chart content is visible; updateScrollPosition
     * turns that offset into boundaries for every chart view.
     */
    private ChartScrollView mScroller;
    private ChartLayout mChartLayout;
    private TextView mEmptyText;
    private ImageView noChartImage;
    private ProgressBar mProgress;
    private CrossHairView mCrossHairView;
    private MainChartView mMainChart;
    /**
     * Source of cached and indicator bars; init installs a PriceHistoryProvider, and the public
     * setter can replace it afterwards.
     */
    public PriceHistoryProviderInterface php;
    /**
     * Attached only while crosshairs are off (see enable/disableScrollingForHorizontalScrollView),
     * so scrolling keeps the boundaries of all chart views in step with the offset.
     */
    private ChartScrollView.ScrollViewListener scrollListener = new ChartScrollView.ScrollViewListener() {
        public void onScrollChanged(
            ChartScrollView scrollView, int x, int y, int oldX, int oldY) {

            updateScrollPosition();
        }
    };

    /**
     * Read by most methods (period, axis, style, indicators); it is null until setSettings or
     * addSelectedIndicators runs, so either must happen before setSymbol.
     */
    private ChartSettings cs;

    public FinancialChartView(Context context) {
        super(context);

        init();
    }

    public FinancialChartView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public FinancialChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        // Inflation must come first so the findViewById calls below find their children.
        inflate(getContext(), R.layout.chart_view, this);

        // The screen density is stored globally before anything that sizes itself from it, such as
        // lower indicator heights and the zoom gutter.
        TDAChartConfig.INSTANCE.setDensity(getContext().getResources().getDisplayMetrics().density);

        // Long-press crosshairs are on and tap zoom is off; pinch zoom still works because
        // ScaleListener is wired separately.
        mChartGestureListener = new ChartGestureListener(true, false);
        mGestureDetector = new GestureDetector(mChartGestureListener);

        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleListener());

        mScroller = (ChartScrollView) findViewById(R.id.chart_scroller);
        // With smooth scrolling off, fullScroll and scrollTo land at once, so the boundary update
        // that follows reads the final offset.
        mScroller.setSmoothScrollingEnabled(false);

        mCrossHairView = (CrossHairView) findViewById(R.id.chart_crosshair);
        mCrossHairView.setChartView(this);

        mChartLayout = (ChartLayout) findViewById(R.id.chart_container);

        mProgress = (ProgressBar) findViewById(R.id.chart_progress);
        mEmptyText = (TextView) findViewById(R.id.chart_empty_text);
        noChartImage = (ImageView) findViewById(R.id.chart_empty_image);

        // The main chart is added before any indicator view so it is always child 0;
        // getLowerIndicatorViews treats every later child as a lower indicator.
        mMainChart = new MainChartView(getContext(), null);
        mMainChart.financialChartView = this;
        mChartLayout.addView(mMainChart);

        // This runs after the detectors are created because the touch listener it installs uses
        // them.
        enableScrollingForHorizontalScrollView();
        setPriceHistoryProviderInterface(new PriceHistoryProvider());
    }

    private ChartGestureListener mChartGestureListener;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Its support flags are fixed at construction. onTwoFingerTap is not a GestureDetector
     * callback; the scroller's touch listener calls it directly with each raw event.
     */
    class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {

        private boolean mCrossHairSupport = false;
        private boolean mZoomSupport = false;

        protected ChartGestureListener(boolean crosshairSupport, boolean zoomSupport) {
            mCrossHairSupport = crosshairSupport;
            mZoomSupport = zoomSupport;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            // Turning crosshairs on swaps in a touch listener that swallows scrolling. A synthetic
            // ACTION_DOWN at the press point is then sent so the crosshair appears under the
            // finger at once, without waiting for the next touch.
            if (mCrossHairSupport) {
                FinancialChartView.this.setCrosshairsEnabled(true);

                long nowTime = System.currentTimeMillis();

                float x = event.getX(), y = event.getY();
                mCrossHairView.onTouchEvent(
                    MotionEvent.obtain(nowTime, nowTime, MotionEvent.ACTION_DOWN, x, y,
                                       event.getMetaState()));
            }
        }

        public boolean onTwoFingerTap(MotionEvent event) {
            if (mZoomSupport) {
                // Only the moment the second finger lands counts. Zoom-out is centred on the
                // midpoint: fingers at 100 and 300 give 100 + 200 / 2 = 200.
                if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN &&
                    event.getPointerCount() == 2) {
                    float x0 = event.getX(0), x1 = event.getX(1);

                    zoom(false, Math.min(x0, x1) + Math.abs(x0 - x1) / 2);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (mZoomSupport) {
                zoom(true, event.getX());
                return true;
            }
            return false;
        }

    }

    /**
     * Any spread (factor above 1) zooms in and any pinch zooms out by one fixed 10% step, whatever
     * the size of the factor. Returning false for exactly 1.0 tells the detector not to reset its
     * baseline span, so small changes add up.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float scaleFactor = detector.getScaleFactor();

            if (scaleFactor == 1.0f) {
                return false;
            }

            zoom(scaleFactor > 1.0f, detector.getFocusX());
            return true;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State not written by this class is passed up unchanged; only the crosshair flag is
        // restored from SavedState.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setCrosshairsEnabled(ss.crosshairsEnabled);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.crosshairsEnabled = mCrosshairsEnabled;
        return ss;
    }

    /**
     * Walks up the ancestors to the nearest ScrollView or ViewPager and returns null at the root.
     * The touch listener uses the result to stop that parent from taking over horizontal drags.
     */
    public static ViewGroup getScrollableParent(View view) {
        ViewParent parent = view.getParent();

        while (parent != null) {
            if (parent instanceof ScrollView || parent instanceof ViewPager) {
                return (ViewGroup) parent;
            }
            parent = parent.getParent();
        }

        return null;
    }

    public void onResume() {
        // A pauseTime of 0 means the view was never paused, so the first resume keeps the cache;
        // after a pause longer than 60000 ms (one minute) cached bars are dropped.
        if (pauseTime != 0 &&
            System.currentTimeMillis() - pauseTime > 60000L) {
            // reset graph data to avoid old data being used
            php.clearCache();
        }
        // Registers the @Subscribe methods below with the event bus; onPause unregisters them.
        Base.subscribe(this);
    }

    public void onPause() {
        pauseTime = System.currentTimeMillis();

        Base.unsubscribe(this);
    }

    public void setPriceHistoryProviderInterface(PriceHistoryProviderInterface php) {
        this.php = php;
    }

    public ChartView getMainChartView() {
        return mMainChart;
    }

    public List<PriceHistoryItem> getMainChartData() {
        // Returns the live list, which addStreaming changes in place.
        return mMainChartData;
    }

    public HorizontalScrollView getScrollView() {
        return mScroller;
    }

    public int getScrollOffsetX() {
        return mScroller.getScrollX();
    }

    public ChartSettings getSettings() {
        return this.cs;
    }

    public void setEmptyText(CharSequence text) {
        mEmptyText.setText(text);
    }

    public void setSettings(ChartSettings cs) {
        this.cs = cs;
    }

    /**
     * All derived from settings in setSymbol and compared case-insensitively against incoming
     * chart events.
     */
    private String currentSymbol, currentComparedSymbol, frequencyName;
    private int period;
    private boolean mComparisonMode;
    private boolean mCrosshairsEnabled = false;
    /**
     * Set by resetScale and cleared by the next setMainChartData, which then also resets the
     * horizontal step.
     */
    private boolean resetStepSize = false;
    private PriceHistoryIntervalType priceHistoryIntervalType = PriceHistoryIntervalType.Day;
    /**
     * Rebuilt from mMainChartData on each data load; it is what gets drawn on a percentage axis or
     * in comparison mode.
     */
    public PercentHistoryList mMainChartPctData;
    public List<PriceHistoryItem> mMainChartData;
    public List<PriceHistoryItem> mComparedChartData;

    public void setSymbol(String symbol, boolean recreateIndicators) {
        // The frequency name must be resolved before the interval type, because
        // convertFrequencytoPriceIntervalType matches on that name and passes the result to all
        // chart views.
        currentSymbol = symbol;
        period = cs.getPeriod();
        int freq = cs.getFrequencyForPeriod(period);
        frequencyName = getFrequencyName(period, freq);
        convertFrequencytoPriceIntervalType(frequencyName);
        currentComparedSymbol = cs.getComparison();
        mComparisonMode = !Strings.isNullOrEmpty(currentComparedSymbol);

        TDAChartConfig.INSTANCE.setStepX(0);

        // With both baselines at 0, getVolumeDiff returns 0 for the first tick of each symbol
        // after a switch instead of its whole cumulative volume.
        lastVolume = 0L;
        lastComparedVolume = 0L;

        if (recreateIndicators) {
            // addSelectedIndicators reloads cs from storage, so settings saved elsewhere take
            // effect here.
            removeUpperIndicators();
            removeLowerIndicators();
            addSelectedIndicators();
        }

        // The old comparison is always removed, even when the new symbol is also compared; a fresh
        // ComparisonChartIndicator is created further down for the new compared symbol.
        if (mMainChart.comparison != null) {
            mMainChart.removeChartIndicator(mMainChart.comparison);
            mMainChart.comparison = null;
        }

        // Clearing this keeps bars of the previous compared symbol from being paired with the new
        // main data.
        mComparedChartData = null;

        AxisType defaultAxis = cs.getAxisType();
        // Comparison mode forces the percentage axis whatever axis the settings hold.
        AxisType axisType  = mComparisonMode ? AxisType.PERCENTAGE : defaultAxis;
        mMainChart.setAxisType(axisType);

        // The chart stays hidden behind the progress bar until setMainChartData runs, either from
        // the cache just below or later from a ChartDataEvent.
        setViewMode(true, false); // loading

        List<PriceHistoryItem> cache = php.getPriceHistoryBars(currentSymbol, period, frequencyName, false, true);

        // A null cache means no bars yet; the chart stays in loading mode until an event delivers
        // them.
        if (cache != null) {
            setMainChartData(cache);
        }

        if (mComparisonMode) {
            mMainChart.comparison = new ComparisonChartIndicator(currentComparedSymbol, false, getContext());

            List<PriceHistoryItem> comparedCache = php.getPriceHistoryBars(currentComparedSymbol, period, frequencyName, true, true);

            if (comparedCache != null) {
                setComparisonChartData(comparedCache);
            }
        }
    }

    public void updateChart() {
        // Reloads data for the same symbol from the current settings while keeping the indicator
        // views; the indicator-removal handlers rely on it.
        setSymbol(currentSymbol, false);
    }

    public void setMainChartData(List<PriceHistoryItem> data) {
        mMainChartData = data;
        mMainChartPctData = new PercentHistoryList(mMainChartData);
        // A null or empty list switches to the error state (empty text and image) and leaves the
        // chart untouched.
        boolean invalidData = mMainChartData == null || mMainChartData.isEmpty();
        setViewMode(false, invalidData);

        if (!invalidData) {
            // Raw prices are drawn only outside comparison mode with a non-percentage axis;
            // otherwise the percent list is drawn.
            if (!mComparisonMode &&  cs.getAxisType() != AxisType.PERCENTAGE) {
                mMainChart.addMainChartData(mMainChartData, cs.getChartStyle());
            } else {
                mMainChart.addMainChartData(mMainChartPctData, cs.getChartStyle());
            }

            updateComparisonIndicator();
            setIndicatorData();
            // After resetScale the step is passed as 0 along with the new bar count; otherwise
            // only the bar count changes and the zoom level is kept.
            if (resetStepSize) {
                resetStepSize = false;
                mChartLayout.setStepAndBarCount(0, mMainChartData.size());
            } else {
                mChartLayout.setBarCount(mMainChartData.size());
            }
            // The 100 ms delay gives the layout a pass to apply the new bar count and content
            // width before jumping to the right edge, where the newest bars are.
            mScroller.postDelayed(new Runnable() {

                public void run() {
                    mScroller.fullScroll(ScrollView.FOCUS_RIGHT);

                    updateScrollPosition();
                }
            }, 100L);
        }
    }

    private void setComparisonChartData(List<PriceHistoryItem> data) {
        // Compared data may arrive before or after the main data; updateComparisonIndicator draws
        // nothing until both are present.
        mComparedChartData = data;
        updateComparisonIndicator();
    }

    private void updateComparisonIndicator() {
        // All three must exist: the comparison indicator from setSymbol and both data lists. An
        // empty or null series result leaves the chart unchanged.
        if (mMainChart.comparison != null && mMainChartData != null && mComparedChartData != null) {
            List<Series> series = mMainChart.comparison.addIndicator(mComparedChartData, mMainChartData, Double.NaN);

            if (series != null && !series.isEmpty()) {
                mMainChart.addComparisonSeries(series);
                repaint();
            }
        }
    }

    @Subscribe
    public void onChartDataEvent(ChartDataEvent event) {
        // A symbol equal to both the main and compared symbol feeds only the main chart; events
        // for any other symbol are ignored.
        if (event.symbol.equalsIgnoreCase(currentSymbol)) {
            setMainChartData(event.priceHistoryItems);
        } else if (event.symbol.equalsIgnoreCase(currentComparedSymbol)) {
            setComparisonChartData(event.priceHistoryItems);
        }
    }

    @Subscribe
    public void onChartDataEvent(OneDayChartDataEvent event) {
        // One-day bars replace the main data only on period 1 or for a fund symbol; otherwise the
        // event is tried against the compared symbol.
        if (event.symbol.equalsIgnoreCase(currentSymbol) &&
            (period == 1 || Symbol.createSymbol(currentSymbol).isFund())) {
            setMainChartData(event.priceHistoryItems);
        } else if (event.symbol.equalsIgnoreCase(currentComparedSymbol)) {
            setComparisonChartData(event.priceHistoryItems);
        }
    }

    @Subscribe
    public void onRemoveLowerIndicator(RemoveLowerIndicatorEvent event) {
        // The note dialog is shown without blocking, so the indicator is removed and the chart
        // reloaded straight away.
        showIndicatorNote(IndicatorType.LOWER);
        removeLowerIndicatorByName(event.lowerIndicator);
        updateChart();

    }

    @Subscribe
    public void onRemoveUpperIndicator(RemoveUpperIndicatorEvent event) {
        // Removing the comparison overlay gets its own note text instead of the generic
        // upper-indicator note.
        IndicatorType ind = event.upperIndicator instanceof ComparisonChartIndicator ? IndicatorType.COMPARISON : IndicatorType.UPPER;
        showIndicatorNote(ind);
        removeUpperIndicators(event.upperIndicator);
        updateChart();
    }

    protected void showIndicatorNote(IndicatorType type) {
        // Once the user ticks the checkbox and confirms, this setting is saved as false and no
        // close note is shown again.
        boolean showDialog = cs.getShowCloseNote();
        if (!showDialog) {
            return;
        }

        // 0 marks types that have no note text; for those nothing is shown.
        int strRes = 0;
        switch (type) {
            case LOWER:
                strRes = R.string.chart_close_lower;
                break;

            case UPPER:
                strRes = R.string.chart_close_upper;
                break;

            case COMPARISON:
                strRes = R.string.chart_close_compare;
                break;
        }
        if (strRes == 0) {
            return;
        }

        CharSequence sb = Util.getStringWithIcon(getContext(), strRes, 0.6f);

        View dialogView =
            LayoutInflater.from(getContext()).inflate(R.layout.chart_dialog, this, false);
        final TextView tx = (TextView)dialogView.findViewById(android.R.id.message);
        final CheckBox checkBox = (CheckBox)dialogView.findViewById(android.R.id.checkbox);
        tx.setText(sb);

        AlertDialog.Builder builder =
            new AlertDialog.Builder(getContext(), R.style.MaterialDialog)
            .setCancelable(true)
            .setTitle(null)
            .setView(dialogView);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (which == AlertDialog.BUTTON_POSITIVE) {
                    // The checkbox is read only when OK is pressed; cancelling the dialog leaves
                    // the setting unchanged.
                    if (checkBox.isChecked()) {
                        cs.setShowCloseNote(false);
                        ChartSettings.saveSettings(cs, getContext());
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public boolean isCrosshairsEnabled() {
        return mCrosshairsEnabled;
    }

    public void setCrosshairsEnabled(boolean crosshairsEnabled) {
        // Calls that do not change the value do nothing, so CrosshairsToggleEvent is posted only
        // on a real toggle.
        if (mCrosshairsEnabled != crosshairsEnabled) {
            mCrosshairsEnabled = crosshairsEnabled;

            if (mCrosshairsEnabled) {
                // While crosshairs are on, the scroller swallows every touch, so the chart cannot
                // pan or zoom while the crosshair view follows the finger.
                disableScrollingForHorizontalScrollView();
            } else {
                enableScrollingForHorizontalScrollView();
                mScroller.setOverScrollMode(ScrollView.OVER_SCROLL_ALWAYS);
            }

            mCrossHairView.setVisibility(mCrosshairsEnabled ? View.VISIBLE : View.GONE);

            Base.postEvent(new CrosshairsToggleEvent(mCrosshairsEnabled));
        }
    }

    public void removeUpperIndicators() {
        // Clears the upper overlays from the main chart; the comparison overlay is handled
        // separately in setSymbol.
        for (ChartIndicator ind: mMainChart.upperIndicatorsSet) {
            mMainChart.removeChartIndicator(ind);
        }
        mChartLayout.requestLayout();
    }

    public void removeUpperIndicators(ChartIndicator ind) {
        mMainChart.removeChartIndicator(ind);
        mChartLayout.requestLayout();
    }

    public void removeLowerIndicators() {
        // getLowerIndicatorViews returns a fresh list, so removing views from the layout during
        // this loop is fine.
        for (ChartView indView: getLowerIndicatorViews()) {
            mChartLayout.removeView(indView);
        }
    }

    /**
     * Looks up freqValue in the numeric array for the period (1 to 7) and returns the name at the
     * same index, so each numeric array must line up with its name array. A value not in the array
     * gives index -1, and reading the name array then throws. Any other period returns null. It
     * also passes the period to the main chart.
     */
    private String getFrequencyName(int period, int freqValue) {
        String tempFrequencyName = null;
        if (period == 1) {
            // 1d
            int index = Ints.indexOf(getResources().getIntArray(R.array.freqs_num_1d), freqValue);
            tempFrequencyName = getResources().getStringArray(R.array.freqs_1d)[index];
        } else if (period == 2) {
            int index = Ints.indexOf(getResources().getIntArray(R.array.freqs_num_5d), freqValue);
            tempFrequencyName = getResources().getStringArray(R.array.freqs_5d)[index];
            // 5d
        } else if (period == 3) {
            int index = Ints.indexOf(getResources().getIntArray(R.array.freqs_num_1m), freqValue);
            tempFrequencyName = getResources().getStringArray(R.array.freqs_1m)[index];
            // 1m
        } else if (period == 4) {
            int index = Ints.indexOf(getResources().getIntArray(R.array.freqs_num_3m), freqValue);
            tempFrequencyName = getResources().getStringArray(R.array.freqs_3m)[index];
            // 3m
        } else if (period == 5) {
            int index = Ints.indexOf(getResources().getIntArray(R.array.freqs_num_6m), freqValue);
            tempFrequencyName = getResources().getStringArray(R.array.freqs_6m)[index];
            // 6m
        } else if (period == 6) {
            int index = Ints.indexOf(getResources().getIntArray(R.array.freqs_num_1y), freqValue);
            tempFrequencyName = getResources().getStringArray(R.array.freqs_1y)[index];
            // 1y
        }  else if (period == 7) {
            int index = Ints.indexOf(getResources().getIntArray(R.array.freqs_num_5y), freqValue);
            tempFrequencyName = getResources().getStringArray(R.array.freqs_5y)[index];
            // 5y
        }
        mMainChart.setChartPeriod(period);
        return tempFrequencyName;
    }
    /**
     * Timestamp of the last main-symbol tick; together with lastVolume it lets addStreaming skip
     * repeated ticks.
     */
    private long lastTimestamp = 0;
    public void convertFrequencytoPriceIntervalType(String frequencyName) {
        // Names match case-insensitively against the frequency string arrays. A null or unknown
        // name keeps the previous interval type, which starts as Day.
        if ("1 minute".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.OneMinute;
        } else if ("5 minutes".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.FiveMinute;
        } else if ("10 minutes".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.TenMinute;
        } else if ("15 minutes".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.FifteenMinute;
        } else if ("30 minutes".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.ThirtyMinute;
        } else if ("Daily".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.Day;
        } else if ("Weekly".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.Week;
        } else if ("Monthly".equalsIgnoreCase(frequencyName)) {
            priceHistoryIntervalType = PriceHistoryIntervalType.Month;
        }
        mMainChart.setPriceHistoryIntervalType(priceHistoryIntervalType);
        // getLowerIndicatorViews never returns null, so this check always passes.
        if (getLowerIndicatorViews() != null) {
            for (ChartView chartView: getLowerIndicatorViews()) {
                chartView.setPriceHistoryIntervalType(priceHistoryIntervalType);
            }
        }
        mMainChart.setScaleType(cs.getScaleType());
    }

    public void addSelectedIndicators() {
        // Replaces whatever settings were set through setSettings with the stored ones before
        // adding each selected upper and lower indicator by its enum name.
        cs = ChartSettings.loadSettings(getContext());
        for (UpperIndicator upperIndicator: cs.getSelectedUpperIndicators()) {
            addIndicatorWithDefaultSettings(upperIndicator.name());
        }
        for (LowerIndicator lowerIndicator: cs.getSelectedLowerIndicators()) {
            addIndicatorWithDefaultSettings(lowerIndicator.name());
        }
    }

    public void addIndicatorWithDefaultSettings(String indicatorKey) {
        ChartIndicator ind = ChartIndicator.getIndicatorInstance(indicatorKey, getContext(), cs);
        // An unknown key yields no instance and is ignored.
        if (ind == null) {
            return;
        }

        ChartView indicatorView = null;
        // Upper indicators draw on the main chart. Each lower indicator gets its own ChartView,
        // added after the main chart so its child index is at least 1, with layout params built
        // from 2 × density.
        if (ind.upperIndicator) {
            mMainChart.upperIndicatorsSet.add(ind);
            indicatorView = mMainChart;
        } else {
            indicatorView = new ChartView(getContext(), null);
            indicatorView.isLowerIndicator = true;
            indicatorView.financialChartView = this;
            indicatorView.lowerIndicator = ind;
            indicatorView.setLayoutParams(
                new ChartLayout.LayoutParams(
                    0, (int)(2 * TDAChartConfig.INSTANCE.getDensity()), 0, 0));
            indicatorView.setPriceHistoryIntervalType(priceHistoryIntervalType);
            mChartLayout.addView(indicatorView);
        }

        // If main data is already loaded, the new indicator is computed at once rather than
        // waiting for the next data load.
        setIndicatorDataForIndicator(ind, indicatorView);
    }

    /**
     * Recomputes every upper and lower indicator against the current main data; called after each
     * data load and from streaming.
     */
    private void setIndicatorData() {
        ChartIndicator ind;
        for (ChartIndicator indicator: mMainChart.upperIndicatorsSet) {
            ind = indicator;
            setIndicatorDataForIndicator(ind, mMainChart);
        }
        for (ChartView indicatorView: getLowerIndicatorViews()) {
            for (ChartIndicator indicator: indicatorView.getLowerIndicator()) {
                ind = indicator;
                setIndicatorDataForIndicator(ind, indicatorView);
            }
        }
    }

    private void setIndicatorDataForIndicator(ChartIndicator ind, ChartView indicatorView) {
        // Without main data there is nothing to compute, and the view keeps its old series.
        if (mMainChartData != null && mMainChartData.size() > 0) {

            List<PriceHistoryItem> indicatorList = mMainChartData;
            // Indicators that need earlier candles ask the provider for the current bar count plus
            // that many extra. An empty answer falls back to the plain main data.
            if (ind.getExtraCandlesNeeded() > 0) {
                indicatorList = 
                    php.getPriceHistoryBarsForIndicator(
                        currentSymbol,
                        period, frequencyName,
                        mMainChartData.size(),
                        ind.getExtraCandlesNeeded());
                if (indicatorList.size() == 0) {
                    indicatorList = mMainChartData;
                }
            }
            // The indicator's old series are removed first so that recomputing does not stack
            // duplicate lines.
            indicatorView.removeChartIndicatorSeries(ind);
            double baseValue = Double.NaN;
            // Only upper indicators on a percentage axis get the percent list's base price, so
            // they scale like the main series; all others get NaN.
            if (ind.upperIndicator && cs.getAxisType() == AxisType.PERCENTAGE) {
                baseValue = mMainChartPctData.getBasePrice();
            }
            List<Series> series = ind.addIndicator(indicatorList, mMainChartData, baseValue);
            if (series != null) {
                indicatorView.addSeries(series);
            }
        }
    }

    public void setViewMode(boolean loading, boolean error) {
        // (true, false) shows only the progress bar, (false, true) only the empty text and image,
        // (false, false) only the chart.
        mScroller.setVisibility(loading || error ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mEmptyText.setVisibility(error ? View.VISIBLE : View.GONE);
        noChartImage.setVisibility(error ? View.VISIBLE : View.GONE);
    }

    /**
     * Number of applied streaming ticks since the last indicator recompute.
     */
    private int ticks = 0;
    private long lastVolume = 0, lastComparedVolume = 0, lastComparedTimestamp = 0;
    private long pauseTime = 0;
    /**
     * These calendars use the zone from TDAChartConfig.getEST and are reused for every tick; the
     * market-hours check below reads hours in that zone.
     */
    private Calendar barCalStart = GregorianCalendar.getInstance(TDAChartConfig.getEST());
    private Calendar barCalEnd = GregorianCalendar.getInstance(TDAChartConfig.getEST());
    private Calendar barCalStream = GregorianCalendar.getInstance(TDAChartConfig.getEST());

    /**
     * Applies one streaming quote to the main or compared series. The tick either extends the last
     * bar or appends a new one, depending on whether its timestamp falls inside the last bar's
     * interval. Only ticks for the main symbol update the previous close.
     */
    public void addStreaming(
        String symbol, double lastPrice, double previousClose, long volume, long timestamp) {

        if (symbol == null) {
            return;
        }

        List<PriceHistoryItem> items = null;
        boolean isMainSymbol;

        // A tick that repeats the symbol's last timestamp and volume leaves items null, so only
        // the previous close is updated. Ticks for unknown symbols also leave items null.
        if (symbol.equals(currentSymbol)) {
            isMainSymbol = true;
            if (lastTimestamp != timestamp || lastVolume != volume) {
                items = mMainChartData;
            }

            lastTimestamp = timestamp;
        } else if (symbol.equals(currentComparedSymbol)) {
            isMainSymbol = false;
            if (lastComparedTimestamp != timestamp || lastComparedVolume != volume) {
                items = mComparedChartData;
            }

            lastComparedTimestamp = timestamp;
        } else {
            isMainSymbol = true;
        }

        if (mMainChart != null && symbol.equals(currentSymbol)) {
            mMainChart.setPreviousClose(previousClose);
        }
        if (items != null && !items.isEmpty()) {
            barCalStream.setTimeInMillis(timestamp);
            boolean newBar = false;

            // Outside period 1, ticks before 9:30 or from 16:00 on are dropped: 9:15 fails (hour
            // 9, minute 15 < 30), 15:59 passes and 16:00 fails. Period 1 accepts ticks at any
            // hour.
            if (period != 1) {
                int startHour = barCalStream.get(Calendar.HOUR_OF_DAY);
                int startMinute = barCalStream.get(Calendar.MINUTE);
                boolean isMarketOpen =  (!(
                                         startHour < 9 || // before 9 AM
                                         (startHour == 9 && startMinute < 30)) // before 9:30 AM
                                     && startHour < 16); // before 4 PM
                if (!isMarketOpen) {
                    return;
                }
            }

            // add data point to the chart
            PriceHistoryItem lastItem = items.get(items.size() - 1);
            // The last bar covers [its start, start + interval). With 5-minute bars starting at
            // 10:00, a tick at 10:03 updates that bar. A tick at 10:12 appends a bar dated 10:05,
            // the end of the previous window, not the tick's own window.
            barCalStart.setTime(lastItem.getDateTime());
            barCalEnd.setTime(lastItem.getDateTime());

            switch (priceHistoryIntervalType) {
                case OneMinute:
                    barCalEnd.add(Calendar.MINUTE, 1);
                    break;

                case FiveMinute:
                    barCalEnd.add(Calendar.MINUTE, 5);
                    break;

                case TenMinute:
                    barCalEnd.add(Calendar.MINUTE, 10);
                    break;

                case FifteenMinute:
                    barCalEnd.add(Calendar.MINUTE, 15);
                    break;

                case ThirtyMinute:
                    barCalEnd.add(Calendar.MINUTE, 30);
                    break;

                case Day:
                    barCalEnd.add(Calendar.DAY_OF_MONTH, 1);
                    break;

                case Week:
                    barCalEnd.add(Calendar.DAY_OF_MONTH, 7);
                    break;

                case Month:
                    barCalEnd.add(Calendar.MONTH, 1);
                    break;
            }

            if (barCalStream.getTimeInMillis() < barCalEnd.getTimeInMillis()) {
                // Ticks older than the last bar's start are dropped.
                if (barCalStream.before(barCalStart)) {
                    return;
                }

                newBar = false;
                lastItem.close = lastPrice;
                // getVolumeDiff turns the cumulative volume into the amount traded since the
                // previous tick of this symbol.
                lastItem.volume += (double) getVolumeDiff(volume, isMainSymbol);
                lastItem.high = Math.max(lastItem.high, lastPrice);
                lastItem.low = Math.min(lastItem.low, lastPrice);
            } else {
                newBar = true;
                // The new bar opens with open, high, low and close all equal to the tick price.
                PriceHistoryItem item = new PriceHistoryItem();
                item.close = lastPrice;
                item.low = lastPrice;
                item.high = lastPrice;
                item.open = lastPrice;
                item.volume = getVolumeDiff(volume, isMainSymbol);
                item.date = barCalEnd.getTimeInMillis();
                item.dateTime = barCalEnd.getTime();
                items.add(item);
            }

            // Compared-symbol ticks add to the count too, but only main-symbol ticks trigger a
            // recompute: on a new bar or when the count reaches exactly 30.
            ticks++;
            if (isMainSymbol && (newBar || ticks == 30)) {
                setIndicatorData();
                ticks = 0;
            }

            if (isMainSymbol && newBar) {
                // Whether the view sits within one step of the right end is checked before the bar
                // count grows, so a user who has scrolled back into history is not pulled forward.
                int maxScrollAmount = getScrollRange();
                final boolean scrolledToEnd =
                    mScroller.getScrollX() >=
                    maxScrollAmount - TDAChartConfig.INSTANCE.getStepX();

                mChartLayout.setBarCount(items.size());

                if (scrolledToEnd) {
                    // Posted so the scroll happens after the layout has widened for the extra bar.
                    post(new Runnable() {

                        public void run() {
                            int maxScrollAmount = getScrollRange();

                            if (maxScrollAmount > 0) {
                                setScrollPosition(maxScrollAmount);
                            }
                        }
                    });
                }
            } else {
                // Updating a bar in place or adding a compared bar needs only a redraw, not a
                // relayout.
                repaint();
            }
        }
    }

    /**
     * Incoming volume is cumulative per symbol. With a last value of 1000 and a new value of 1250
     * this returns 250. While the baseline is 0 it returns 0 and only records the new baseline.
     */
    private long getVolumeDiff(long volume, boolean isMainSymbol) {
        long vol = 0L;

        if (isMainSymbol) {
            if (lastVolume > 0) {
                vol = volume - lastVolume;
            }
            lastVolume = volume;
        } else {
            if (lastComparedVolume > 0) {
                vol = volume - lastComparedVolume;
            }
            lastComparedVolume = volume;
        }

        return vol;
    }

    private int getScrollRange() {
        // Content width minus the scroller's inner width, never below 0: a 2000 px chart in an 800
        // px scroller without padding gives 1200.
        if (mScroller.getChildCount() == 0) {
            return 0;
        }
        int viewWidth = mScroller.getWidth() - mScroller.getPaddingLeft() - mScroller.getPaddingRight();
        return Math.max(0, mScroller.getChildAt(0).getWidth() - viewWidth);
    }

    private void repaint() {
        mMainChart.invalidate();
        for (ChartView indicatorView: getLowerIndicatorViews()) {
            indicatorView.invalidate();
        }
    }

    public void setScrollPosition(int x) {
        // Updating explicitly keeps the chart views in step even when the scroll listener is
        // detached in crosshair mode.
        mScroller.scrollTo(x, 0);
        updateScrollPosition();
    }

    public void updateScrollPosition() {
        // The visible window runs from the scroll offset to offset plus scroller width in content
        // pixels; every chart view gets the same window so all panels line up.
        int x = mScroller.getScrollX();
        int width = mScroller.getWidth();
        int right = x + width;

        mMainChart.setBoundaryConditions(x, right);
        for (ChartView dv: getLowerIndicatorViews()) {
            dv.setBoundaryConditions(x, right);
        }

        if (mCrossHairView != null) {
            mCrossHairView.invalidate();
        }
    }

    private void enableScrollingForHorizontalScrollView() {
        mScroller.setScrollViewListener(scrollListener);
        // The scroller's parent is told not to intercept each touch, and the scale detector sees
        // every event. With no pinch in progress, a two-finger tap or a gesture-detector result
        // decides the return value; when neither handles the event, the scroll view scrolls on its
        // own.
        mScroller.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                ViewGroup scrollableParent = getScrollableParent(mScroller);

                if (scrollableParent != null) {
                    scrollableParent.requestDisallowInterceptTouchEvent(true);
                }

                mScaleGestureDetector.onTouchEvent(event);
                if (!mScaleGestureDetector.isInProgress()) {
                    boolean event2 = mChartGestureListener.onTwoFingerTap(event);
                    return event2 ? event2 : mGestureDetector.onTouchEvent(event);
                }

                // While a pinch is in progress every event is consumed, so the scroll view does
                // not pan during zoom.
                if ((event.getAction() & MotionEvent.ACTION_MASK) !=
                    MotionEvent.ACTION_MOVE) {

                    return true;
                }
                return mScaleGestureDetector.isInProgress();
            }
        });
    }

    private void disableScrollingForHorizontalScrollView() {
        // With the listener detached and every touch consumed, the chart stays frozen until
        // crosshairs are turned off again.
        mScroller.setScrollViewListener(null);
        mScroller.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void resetScale() {
        // Takes effect only at the next setMainChartData, which passes a step of 0 together with
        // the bar count.
        resetStepSize = true;
    }

    /**
     * Scales the bar step by 1.1 or 0.9 and keeps the content point under x fixed on screen.
     */
    public void zoom(boolean in, float x) {
        int scrollX = mScroller.getScrollX();
        float scale = in ? 1.1f : 0.9f;
        float sx = mChartLayout.getStepX();

        float newStep = scale * sx;
        float viewWidth =
            mScroller.getWidth() - TDAChartConfig.INSTANCE.getGutterRight() * TDAChartConfig.INSTANCE.getDensity();
        // Because viewWidth / barsInView is newStep again, this rounds the step to whole pixels,
        // up when zooming in and down when zooming out: a step of 15 becomes 16.5 and then 17, or
        // 13.5 and then 13. The result is then clamped to the configured minimum and maximum.
        float barsInView = viewWidth / newStep;
        if (barsInView != (int) barsInView) {
            double newBarWidth = viewWidth / barsInView;

            if (in) {
                newStep = (int) Math.ceil(newBarWidth);
            } else {
                newStep = (int)Math.floor(newBarWidth);
            }
        }
        newStep = Math.max(TDAChartConfig.INSTANCE.getMinimumHAxisStep(), Math.min(newStep, TDAChartConfig.INSTANCE.getMaximumHAxisStep()));

        // Both the global config and the layout get the new step, since bar positions elsewhere
        // are read from TDAChartConfig.
        TDAChartConfig.INSTANCE.setStepX(newStep);
        mChartLayout.setStepX(newStep);

        // With scrollX 300, x 200, old step 10 and new step 17: (500 / 10) × 17 − 200 = 650, so
        // bar 50 stays under the finger.
        int nextScrollX = (int) (((scrollX + x) / sx) * newStep - x);
        setScrollPosition(nextScrollX);
    }

    public List<ChartView> getLowerIndicatorViews() {
        // Every child after index 0 (the main chart) is taken as a lower indicator view. A new
        // list is returned, so callers may remove views while looping over it.
        List<ChartView> indViews = Lists.newArrayList();

        for (int i = 1; i < mChartLayout.getChildCount(); i++) {
            indViews.add((ChartView) mChartLayout.getChildAt(i));
        }

        return indViews;
    }

    public void removeLowerIndicatorByName(ChartIndicator ind) {
        for (ChartView chartView: getLowerIndicatorViews()) {
            // Names match case-insensitively, and every matching view is removed.
            if (chartView.lowerIndicator.name.equalsIgnoreCase(ind.name)) {
                mChartLayout.removeView(chartView);
            }
        }
    }

    /**
     * Keeps only the crosshair flag across recreation, written as an int 1 or 0 after the
     * superclass state.
     */
    public static class SavedState extends BaseSavedState {

        boolean crosshairsEnabled = false;

        /**
         * Creator from an IPC source.
         */
        private SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes: superclass state first, then the flag.
            crosshairsEnabled = in.readInt() != 0;
        }

        /**
         * Creator from a desired state.
         *
         * @param superState Superclass saved state.
         */
        SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(crosshairsEnabled ? 1 : 0);
        }

        @Override
        public String toString() {
            String str =
                "FinancialChartView.SavedState{" +
                Integer.toHexString(System.identityHashCode(this)) + " crosshairsEnabled=" +
                crosshairsEnabled;

            return str + "}";
        }

        /**
         * Parcelable needs this static field to rebuild the state through the private Parcel
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }
}
