/*
 * Draws a chart panel on a canvas with a plot area, a horizontal axis strip along the bottom and a
 * vertical axis strip on the right. Each onDraw takes the graph size from the view size minus the
 * gutters, lays out the three rectangles, sizes HAxis and VAxis, then draws the grid, the series,
 * a lower-indicator label and the close-price labels in that order. leftIndex and rightIndex
 * choose the visible data range; setBoundaryConditions sets them from pixel positions, and a day
 * chart resets them to cover all data. Tapping the red X after the label turns that indicator off
 * in saved settings and posts a removal event.
 */
package com.bralador.mobile.tdachart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.Base;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.axis.HAxis;
import com.bralador.mobile.tdachart.axis.VAxis;
import com.bralador.mobile.tdachart.event.RemoveLowerIndicatorEvent;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryIntervalType;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.AxisType;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.settings.ScaleType;
import com.bralador.mobile.tdachart.studies.ChartIndicator;
import com.bralador.mobile.tdachart.studies.VolumeIndicator;
import com.bralador.mobile.util.Util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ChartView extends ViewGroup {
    public static final String TAG = "Charts";
    Context currentContext;
    public DayFinancialChartView dayFinancialChartView;
    public FinancialChartView financialChartView;
    public boolean isFund = false;
    public HAxis haxis = new HAxis();
    public VAxis vaxis = new VAxis();
    public ArrayList<Series> seriesArray = new ArrayList<>();
    /**
     * Width of the right strip that holds the vertical axis; init multiplies it by density, so 50
     * at density 2 becomes 100 px, while setRightGutter stores its argument as given.
     */
    private float gutterRight = 50.0f;
    /**
     * Stays 0 unless set; drawGridLines tells the horizontal axis whether a bottom label area
     * exists by testing it against 0.
     */
    public float gutterBottom;
    /**
     * Visible data range as first and last item indices, passed to the axes and to each series
     * when drawing.
     */
    public int leftIndex = 0;
    public int rightIndex = 0;
    public String symbol = "";
    protected float graphHeight = 0.0f;
    protected float graphWidth = 0.0f;
    public DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public boolean isLowerIndicator = false;
    public ChartIndicator lowerIndicator;
    RectF graphRect = new RectF();
    RectF vAxisRect = new RectF();
    RectF hAxisRect = new RectF();
    /**
     * X where the vertical axis begins; 0 or less means unset, and drawing then replaces it with
     * graphWidth.
     */
    float rightAxisLocation = 0.0f;
    float leftAxisLocation = 0.0f;
    public boolean isNegativeAllowed = true;
    /**
     * Tap areas of the drawn X marks, filled in drawSeriesLabels and read by onTouchEvent.
     */
    Map<LowerIndicator, RectF> lowerIndicatorLabelMap = Maps.newHashMap();

    public void setRightGutter(float rightGutter) {
        this.gutterRight = rightGutter;
    }

    public ChartView(Context context) {
        super(context);
        init();
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void init() {
        // Runs once from each constructor, turning the density-free default gutter into pixels.
        this.gutterRight *= TDAChartConfig.INSTANCE.getDensity();
        setWillNotDraw(false);
        this.currentContext = getContext();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    /**
     * Converts pixel positions x0 and x1 to data indices through the first series, with x1 first
     * pulled left by the gutter so the axis strip is excluded. Indices change only when the two
     * positions map to different items, so a range that collapses to a single item keeps the
     * previous one. With no series nothing happens.
     */
    public void setBoundaryConditions(float x0, float x1) {
        if (this.seriesArray.size() > 0) {
            x1 -= this.gutterRight;
            HAxis.XGridPositionData minData = this.haxis.getDataForXGridPosition(x0, this.seriesArray.get(0));
            HAxis.XGridPositionData maxData = this.haxis.getDataForXGridPosition(x1, this.seriesArray.get(0));
            if (minData.getIndex() != maxData.getIndex()) {
                this.leftIndex = minData.getIndex();
                this.rightIndex = maxData.getIndex();
                this.rightAxisLocation = x1;
                this.leftAxisLocation = x0;
                invalidate();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(TDAChartConfig.getChartColor(getContext()));
        // With no series only the background fill is drawn.
        if (this.seriesArray.size() != 0) {
            // Order matters: sizes come before the layout rectangles and axes, and the axes must
            // be sized before grid lines and series use their mappings.
            initializeChartSettings();
            initializeViews();
            initializeHAxis();
            initializeVAxis();
            drawGridLines(canvas);
            drawPreSeries(canvas);
            drawSeries(canvas);
            // Any exception from label drawing, such as a null lowerIndicator, is discarded so the
            // axis labels still draw.
            try {
                drawSeriesLabels(canvas);
            } catch (Exception e) {
                Util.devNull(e);
            }
            drawAxisLabels(canvas);
        }
    }

    protected void initializeChartSettings() {
        // Example: a 400 px wide view with a 100 px gutter gives a 300 px graph width.
        setGraphWidth(getWidth() - this.gutterRight);
        setGraphHeight(getHeight() - this.gutterBottom);
    }

    protected void setGraphWidth(float graphWidth) {
        this.graphWidth = graphWidth;
        this.haxis.setGraphWidth(graphWidth);
        this.vaxis.setGraphWidth(graphWidth);
    }

    protected void setGraphHeight(float graphHeight) {
        this.graphHeight = graphHeight;
        this.haxis.setGraphHeight(graphHeight);
        this.vaxis.setGraphHeight(graphHeight);
    }

    protected void drawPreSeries(Canvas canvas) {
    }

    public void setPriceHistoryIntervalType(PriceHistoryIntervalType priceHistoryIntervalType) {
        this.haxis.setPriceHistoryIntervalType(priceHistoryIntervalType);
    }

    public void setChartPeriod(int chartPeriod) {
        this.haxis.setChartPeriod(chartPeriod);
    }

    protected void initializeViews() {
        // Judging by the corner rectangle built in drawGridLines, the third and fourth arguments
        // act as width and height; the plot and bottom strips reach 3 px past graphWidth, and the
        // vertical strip starts 3 px right of rightAxisLocation.
        this.graphRect = DrawingUtil.rectF(0.0f, 0.0f, this.graphWidth + 3.0f, this.graphHeight);
        this.hAxisRect = DrawingUtil.rectF(0.0f, this.graphHeight, this.graphWidth + 3.0f, this.gutterBottom);
        this.vAxisRect = DrawingUtil.rectF(this.rightAxisLocation + 3.0f, 0.0f, this.gutterRight, getHeight() - this.gutterBottom);
    }

    protected void initializeHAxis() {
        if (this.seriesArray.size() > 0) {
            this.haxis.initializeHAxisWithDimensions(this.graphHeight, this.graphWidth);
        }
    }

    protected void initializeVAxis() {
        if (this.seriesArray.size() > 0) {
            if (this.rightAxisLocation <= 0.0f) {
                this.rightAxisLocation = this.graphWidth;
            }
            // When the lower indicator is a VolumeIndicator, the vertical scale comes from the
            // first series alone; otherwise it covers all series over the visible range, with the
            // day chart's previous close and the negative-value flag.
            if (!this.isLowerIndicator || !(this.lowerIndicator instanceof VolumeIndicator)) {
                this.vaxis.initializeVAxisWithDimensionsForSeries(this.graphWidth, this.graphHeight, this.seriesArray, this.leftIndex, this.rightIndex, isDayFinancialChartView(), dayFinancialChartPrevClose(), this.isNegativeAllowed);
            } else {
                this.vaxis.initializeVAxisWithDimensionsForInLineVolumeSeries(this.graphWidth, this.graphHeight, this.seriesArray.get(0), this.leftIndex, this.rightIndex);
            }
        }
    }

    private boolean isDayFinancialChartView() {
        return this.dayFinancialChartView != null;
    }

    /**
     * Gives 0 for non-day charts; callers pass it together with isDayFinancialChartView, so the 0
     * is paired with a false flag.
     */
    private double dayFinancialChartPrevClose() {
        return isDayFinancialChartView() ? this.dayFinancialChartView.getPrevClose() : 0.0d;
    }

    protected void drawGridLines(Canvas canvas) {
        if (this.rightAxisLocation <= 0.0f) {
            this.rightAxisLocation = this.graphWidth;
        }
        DrawingUtil.drawRect(canvas, this.graphRect, TDAChartConfig.getChartColor(getContext()));
        if (this.seriesArray.size() > 0) {
            // Fills the corner square where the bottom and right strips meet, using the axis area
            // color.
            DrawingUtil.drawRect(canvas, DrawingUtil.rectF(this.vAxisRect.left, this.hAxisRect.top, this.vAxisRect.width(), this.hAxisRect.height()), TDAChartConfig.getAxisAreaColor(getContext()));
            DrawingUtil.drawRect(canvas, this.hAxisRect, TDAChartConfig.getAxisAreaColor(getContext()));
            DrawingUtil.drawRect(canvas, this.vAxisRect, TDAChartConfig.getAxisAreaColor(getContext()));
            // A day chart always shows every item, e.g. 390 items give indices 0 to 389; this
            // overwrites the indices that drawSeries then uses.
            if (isDayFinancialChartView()) {
                this.leftIndex = 0;
                this.rightIndex = getMainSeriesDataCount() - 1;
            }
            this.haxis.drawHAxisGridLines(canvas, this.seriesArray.get(0), this.leftIndex, this.rightIndex, this.gutterBottom > 0.0f, isDayFinancialChartView(), getContext());
            this.vaxis.drawVAxisGridLines(canvas, this.rightAxisLocation, isDayFinancialChartView(), getContext());
        }
    }

    protected void drawSeries(Canvas canvas) {
        int strokeColor = getContext().getColor(R.color.textPrimary);
        for (Series series : this.seriesArray) {
            if (series.getSeriesData() != null) {
                if (isDayFinancialChartView()) {
                    // Fund day charts draw the visible range plus vertical border lines at x 0 and
                    // graphWidth; other day charts draw every item against the previous close and
                    // then the previous-close line.
                    if (this.isFund) {
                        series.drawSeries(canvas, this.haxis, this.vaxis, this.leftIndex, this.rightIndex, getContext());
                        DrawingUtil.drawLinesGraph(canvas, new PointF(0.0f, 0.0f), new PointF(0.0f, this.graphHeight), strokeColor);
                        DrawingUtil.drawLinesGraph(canvas, new PointF(this.graphWidth, 0.0f), new PointF(this.graphWidth, this.graphHeight), strokeColor);
                    } else {
                        series.drawSeriesWithPrevClose(canvas, this.haxis, this.vaxis, 0, series.getSeriesData().size() - 1, this.dayFinancialChartView.getPrevClose(), getContext());
                        DrawingUtil.drawPreviousCloseSeries(canvas, this.dayFinancialChartView.getPrevClose(), this.haxis, this.vaxis, 0, series.getSeriesData().size() - 1, getContext());
                    }
                } else {
                    series.drawSeries(canvas, this.haxis, this.vaxis, this.leftIndex, this.rightIndex, getContext());
                }
            }
        }
    }

    protected void drawSeriesLabels(Canvas canvas) {
        int textSize = TDAChartConfig.INSTANCE.getLabelFontSize();
        float density = TDAChartConfig.INSTANCE.getDensity();
        float padding = 5.0f * density;
        // Places the label a padding inside the left axis location at the top; the zero-width
        // rectangle keeps drawSeriesLabel from shifting it.
        RectF lowerIndicatorLabelRectF = drawSeriesLabel(canvas, this.lowerIndicator.label, textSize, DrawingUtil.rectF(this.leftAxisLocation + padding, padding, 0.0f, 0.0f));
        // Stores the padded rectangle of the X mark, keyed by the indicator looked up from its
        // name, as the tap target.
        this.lowerIndicatorLabelMap.put(LowerIndicator.getIndicatorByName(this.lowerIndicator.name), getPaddedRectF(lowerIndicatorLabelRectF));
    }

    protected RectF drawSeriesLabel(Canvas canvas, CharSequence label, int textSize, RectF rectF) {
        // A non-empty rectangle means a label already sits there, so this one starts 25
        // density-scaled px to its right.
        if (rectF.width() > 0.0f) {
            rectF.left = rectF.right + (25.0f * TDAChartConfig.INSTANCE.getDensity());
        }
        PointF pointF = new PointF(rectF.left, rectF.top);
        int align = 0;
        RectF labelRectF = DrawingUtil.drawText(canvas, label, pointF, align, (float) textSize, getContext().getColor(R.color.textPrimary));
        // The X starts 6 density-scaled px after the label's right edge; the X's rectangle, not
        // the label's, is returned.
        labelRectF.left = labelRectF.right + (6.0f * TDAChartConfig.INSTANCE.getDensity());
        // Red "X" after the label; tapping it removes the lower indicator
        return DrawingUtil.drawText(canvas, "X", new PointF(labelRectF.left, labelRectF.top), 0, (float) textSize, Color.RED);
    }

    protected void drawAxisLabels(Canvas canvas) {
        if (this.rightAxisLocation <= 0.0f) {
            this.rightAxisLocation = this.graphWidth;
        }
        if (this.seriesArray.size() > 0) {
            // For each series flagged to show a price label, labels its last item at the axis
            // location; series with null or empty data are skipped.
            for (Series series : this.seriesArray) {
                if (series.isPriceLabelDrawn()) {
                    List<PriceHistoryItem> data = series.getSeriesData();
                    if (data != null && !data.isEmpty()) {
                        this.vaxis.drawClosePriceLabel(canvas, data.get(data.size() - 1), this.rightAxisLocation, getContext());
                    }
                }
            }
        }
    }

    /**
     * Appends after existing series; the first entry is the main series used for x mapping, data
     * count and in-line volume.
     */
    public void addSeries(List<Series> series) {
        this.seriesArray.addAll(series);
        invalidate();
    }

    public int getMainSeriesDataCount() {
        return this.seriesArray.size() > 0 ? this.seriesArray.get(0).getSeriesDataCount() : 0;
    }

    protected RectF getPaddedRectF(RectF r) {
        // Enlarges the tap area, e.g. at density 2 by 20 px on every side.
        float offset = 10.0f * TDAChartConfig.INSTANCE.getDensity();
        return new RectF(r.left - offset, r.top - offset, r.right + offset, r.bottom + offset);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Action 0 is ACTION_DOWN; hits are checked only in lower-indicator mode with a parent
        // chart set. A hit deactivates the matching indicator in settings, saves them, posts a
        // removal event for the current lower indicator and consumes the touch.
        if (event.getActionMasked() == 0 && this.isLowerIndicator && this.financialChartView != null) {
            for (Map.Entry<LowerIndicator, RectF> entry : this.lowerIndicatorLabelMap.entrySet()) {
                if (entry.getValue().contains(event.getX(), event.getY())) {
                    ChartSettings settings = this.financialChartView.getSettings();
                    settings.getLowerIndicatorSettings(entry.getKey()).setActive(false);
                    ChartSettings.saveSettings(settings, getContext());
                    Base.postEvent(new RemoveLowerIndicatorEvent(this.lowerIndicator));
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Always a one-element list holding the current lower indicator, which may be null.
     */
    public ArrayList<ChartIndicator> getLowerIndicator() {
        ArrayList<ChartIndicator> lowerIndicators = Lists.newArrayList();
        lowerIndicators.add(this.lowerIndicator);
        return lowerIndicators;
    }

    public void setAxisType(AxisType axisType) {
        this.vaxis.setAxisType(axisType);
    }

    public void setScaleType(ScaleType scaleType) {
        this.vaxis.setScaleType(scaleType);
    }

    /**
     * Uses the horizontal axis mapping as last set up during drawing.
     */
    public float getXPosition(int index) {
        return this.haxis.positionForDataElement(index);
    }

    /**
     * Uses the vertical axis mapping as last set up during drawing.
     */
    public float getYPosition(double y) {
        return this.vaxis.positionForDataElement(y);
    }

    /**
     * Removes the indicator's series but does not invalidate, so the change shows on the next
     * redraw.
     */
    public void removeChartIndicatorSeries(ChartIndicator chartIndicator) {
        this.seriesArray.removeAll(chartIndicator.seriesList);
    }
}
