/*
 * Draws the main price series plus upper indicators such as inline volume and previous close; the
 * main series is always at index 0 of seriesArray, with comparison series after it. Each label
 * pass records a hit rectangle for every indicator label. When a label is touched, onTouchEvent
 * deactivates that indicator or the comparison in ChartSettings, saves the settings and posts a
 * RemoveUpperIndicatorEvent.
 */
package com.bralador.mobile.tdachart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.bralador.mobile.Base;
import com.bralador.mobile.tdachart.axis.VAxis;
import com.bralador.mobile.tdachart.event.RemoveUpperIndicatorEvent;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.AreaSeries;
import com.bralador.mobile.tdachart.series.CandleStickSeries;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.OHLCSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.ChartStyle;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdachart.studies.ChartIndicator;
import com.bralador.mobile.tdachart.studies.ComparisonChartIndicator;
import com.bralador.mobile.tdachart.studies.InlineVolumeIndicator;
import com.bralador.mobile.tdachart.studies.PreviousCloseIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainChartView extends ChartView {

    /**
     * When set, its label is drawn first under the key "COMPARE" and the PREV CLOSE label is left
     * out.
     */
    public ComparisonChartIndicator comparison;

    /**
     * Separate vertical scale, so volume bars fit the graph height independently of prices.
     */
    public VAxis volumeVAxis = new VAxis(); // for volume series
    /**
     * 0 until set; the previous-close price label is drawn only when this is above 0.
     */
    private double previousClose = 0.0;

    /**
     * Concurrent set, since it is iterated during drawing and touch handling.
     */
    public Set<ChartIndicator> upperIndicatorsSet = Sets.newConcurrentHashSet();
    /**
     * Both maps are rebuilt on each label pass, so touches are tested against the labels of the
     * last frame drawn.
     */
    private Map<String, RectF> upperIndicatorLabelMap = Maps.newHashMap();
    private Map<String, UpperIndicator> upperIndicatorMap = Maps.newHashMap();

    public MainChartView(Context context) {
        super(context);
    }

    public MainChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Invalidates only when the value changes, avoiding redraws for repeated quotes.
     */
    public void setPreviousClose(double previousClose) {
        if (this.previousClose != previousClose) {
            this.previousClose = previousClose;
            invalidate();
        }
    }

    /**
     * Indicators drawn here sit beneath the series; inline volume reads the main series at index
     * 0.
     */
    @Override
    protected void drawPreSeries(Canvas canvas) {
        if(hasUpperIndicator(InlineVolumeIndicator.class)){
        	initializeInLineVolumeAxis();
        	DrawingUtil.drawInlineVolumeSeries(canvas, seriesArray.get(0).getSeriesData(), haxis, volumeVAxis, leftIndex, rightIndex, getContext());
        }

        if(hasUpperIndicator(PreviousCloseIndicator.class)) {
            DrawingUtil.drawPreviousCloseSeries(canvas, previousClose, haxis, vaxis, leftIndex, rightIndex, getContext());
        }
    }

    /**
     * Linear scan with isInstance, so subclasses of the given class also match.
     */
    private boolean hasUpperIndicator(Class indicatorClass){
        for(ChartIndicator indicator : upperIndicatorsSet) {
            if (indicatorClass.isInstance(indicator)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each label is placed after the previous one, starting 5 dp in from the left axis. A hash set
     * has no defined order, so the order of indicator labels can change between passes.
     */
    @Override
    protected void drawSeriesLabels(Canvas canvas) {
        final int labelFontSize = TDAChartConfig.INSTANCE.getLabelFontSize();
        final float widthPadding = TDAChartConfig.INSTANCE.getDensity() * 5.0f;
        RectF rect = DrawingUtil.rectF(leftAxisLocation + widthPadding, widthPadding, 0, 0);
        upperIndicatorLabelMap.clear();
        upperIndicatorMap.clear();

        if (comparison != null) {
            rect = drawSeriesLabel(canvas, comparison.label, labelFontSize, rect);
            upperIndicatorLabelMap.put("COMPARE", getPaddedRectF(rect));
        }

        for (ChartIndicator indicator : upperIndicatorsSet) {
            if (comparison != null && indicator.label.equals("PREV CLOSE")) continue;

            rect = drawSeriesLabel(canvas, indicator.label, labelFontSize, rect);
            upperIndicatorLabelMap.put(indicator.name, getPaddedRectF(rect));
            upperIndicatorMap.put(indicator.name, UpperIndicator.getIndicatorByName(indicator.name));
        }
    }

    /**
     * The previous-close price label is drawn before the base class draws its axis labels.
     */
    @Override
    protected void drawAxisLabels(Canvas canvas) {
        if (hasUpperIndicator(PreviousCloseIndicator.class) && previousClose > 0) {
            vaxis.drawPreviousClosePriceLabel(canvas, previousClose, rightAxisLocation, getContext());
        }
        super.drawAxisLabels(canvas);
    }

    protected void initializeInLineVolumeAxis(){
        if (seriesArray.size() > 0){
        	// Falls back to the full graph width when the right axis position is not set yet.
        	if (rightAxisLocation <= 0) {
                rightAxisLocation = graphWidth;
            }
            volumeVAxis.initializeVAxisWithDimensionsForInLineVolumeSeries(graphWidth,graphHeight, seriesArray.get(0), leftIndex, rightIndex);
        }
    }

    /*
     * Sets series data for display.
     * NOTE: Replaces all previously added series with a single main series of the given style.
     */
    public void addMainChartData(List<PriceHistoryItem> data, ChartStyle style) {
        // Resetting both indices to 0 discards the previous visible range along with the old
        // series.
        leftIndex = 0;
        rightIndex = 0;
        seriesArray = new ArrayList<Series>();
        if(data != null){
            createSeriesForChartType(style, data);
        }
    }

    /**
     * Inserts after the main series; an empty seriesArray makes addAll at index 1 throw
     * IndexOutOfBoundsException.
     */
    public void addComparisonSeries(List<Series> comparisonSeries){
        seriesArray.addAll(1, comparisonSeries);
    }

    /**
     * Puts the new series at index 0, where drawing and counting expect the main series; only LINE
     * gets the configured line color.
     */
    protected void createSeriesForChartType(ChartStyle style, List<PriceHistoryItem> data){
    	Series series = null;
        switch(style){
            case OHLC: series = new OHLCSeries(data); break;
            case CANDLESTICK: series = new CandleStickSeries(data); break;
            case LINE:
                series = new LineSeries(data);
            	series.defaultColor = TDAChartConfig.getLineColor(getContext());
                break;
            case MOUNTAIN: series = new AreaSeries(data); break;
        }
        series.setPriceLabelDrawn(true);
        seriesArray.add(0,series);
    }

    @Override
    public int getMainSeriesDataCount() {
        return seriesArray.size() > 0 ? seriesArray.get(0).getSeriesDataCount() : 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (financialChartView == null) return super.onTouchEvent(event);

            ChartSettings settings = financialChartView.getSettings();
            for (Map.Entry<String, RectF> entry : upperIndicatorLabelMap.entrySet()) {
                if (entry.getValue().contains(event.getX(), event.getY())) {
                    UpperIndicator indicator = upperIndicatorMap.get(entry.getKey());
                    if (indicator != null) {
                        settings.getUpperIndicatorSettings(indicator).setActive(false);
                    }
                    else if ("COMPARE".equalsIgnoreCase(entry.getKey())) {
                        settings.setComparison(null);
                    }
                    ChartSettings.saveSettings(settings, getContext());

                    if (indicator != null) {
                        for (ChartIndicator chartIndicator : upperIndicatorsSet) {
                            if (chartIndicator.name.equalsIgnoreCase(indicator.name())) {
                                Base.postEvent(new RemoveUpperIndicatorEvent(chartIndicator));
                            }
                        }
                    }
                    else {                                                                                    
                        Base.postEvent(new RemoveUpperIndicatorEvent(comparison));
                    }
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The indicator's series is removed before its set entry, so the next draw shows neither.
     */
    public void removeChartIndicator(ChartIndicator chartIndicator) {
        removeChartIndicatorSeries(chartIndicator);
        upperIndicatorsSet.remove(chartIndicator);
    }
}
