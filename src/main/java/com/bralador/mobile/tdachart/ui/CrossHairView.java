/*
 * Draws a touch-driven crosshair over a financial chart. Touch events record the finger position,
 * and `draw` turns it into a bar index and a chart panel. It then paints a vertical and a
 * horizontal line, a time label at the bottom, a value label at the right and an OHLCV data box
 * next to the crosshair. Until a touch lands inside the view, `touchX` and `touchY` keep the
 * `Integer.MIN_VALUE` sentinel and the crosshair sits at the view centre. Holding a finger near
 * the left or right edge starts a self-reposting `Runnable` that scrolls the chart one step per
 * delay. `setChartView` must be called before the first draw, because drawing and scrolling both
 * read through `financialChartView`.
 */
package com.bralador.mobile.tdachart.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.ui.DrawingUtil.TextConfig;
import com.bralador.mobile.util.Format;

import java.util.List;

public class CrossHairView extends View {
    private static final int DEFAULT_SCROLL_DELAY = 100;
    private static final int SCROLL_EDGE_DP = 16;
    private FinancialChartView financialChartView;
    private Paint mCrossHairPaint;
    private Paint mDataboxPaint;
    private TextPaint mDataboxTextPaint;
    private float gutterRight;
    private float gutterBottom;
    /**
     * Width in pixels of the edge zones that start auto-scroll; `init` replaces this dp default
     * with dp times density, so 16 dp at density 2 gives 32 px.
     */
    private int scrollEdge = SCROLL_EDGE_DP;
    /**
     * Holds the pending auto-scroll task while one is scheduled, and is null otherwise;
     * `animateScrollX` checks it so a second runner is never stacked.
     */
    private Runnable scrollRunner;
    /**
     * Last in-bounds touch position in view coordinates; `Integer.MIN_VALUE` means no touch yet,
     * which `calculateCrosshairPosition` maps to the view centre.
     */
    private float touchX = Integer.MIN_VALUE;
    private float touchY = Integer.MIN_VALUE;
    /**
     * Milliseconds between auto-scroll steps.
     */
    private int scrollDelay = DEFAULT_SCROLL_DELAY;

    public CrossHairView(Context context) {
        super(context);
        init();
    }

    public CrossHairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CrossHairView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The density is written into the shared config before it is read, so every dp-to-pixel
        // conversion below uses this display's density.
        TDAChartConfig.INSTANCE.setDensity(getResources().getDisplayMetrics().density);

        scrollEdge = (int) (SCROLL_EDGE_DP * TDAChartConfig.INSTANCE.getDensity());
        gutterBottom = TDAChartConfig.INSTANCE.getGutterBottom() * TDAChartConfig.INSTANCE.getDensity();
        gutterRight = TDAChartConfig.INSTANCE.getGutterRight() * TDAChartConfig.INSTANCE.getDensity();

        initPaints();
    }

    public void setChartView(FinancialChartView mFinancialChartView) {
        financialChartView = mFinancialChartView;
    }

    /**
     * Each paint is built only while its field is null, so repeated calls keep the existing
     * paints.
     */
    private void initPaints() {
        if (mCrossHairPaint == null) {
            mCrossHairPaint = new Paint();
            mCrossHairPaint.setColor(TDAChartConfig.INSTANCE.getCrossHairColor());
            mCrossHairPaint.setStyle(Paint.Style.STROKE);
            mCrossHairPaint.setStrokeWidth(TDAChartConfig.INSTANCE.getCrossHairThickness());
        }

        if (mDataboxPaint == null) {
            mDataboxPaint = new Paint();
            mDataboxPaint.setColor(TDAChartConfig.getCrossHairDataBoxColor(getContext()));
            mDataboxPaint.setStyle(Paint.Style.FILL);
        }

        if (mDataboxTextPaint == null) {
            mDataboxTextPaint = new TextPaint();
            mDataboxTextPaint.setColor(TDAChartConfig.getCrossHairDataBoxTextColor(getContext()));
            mDataboxTextPaint.setTextSize(TDAChartConfig.INSTANCE.getCrossHairDataBoxTextSize() * TDAChartConfig.INSTANCE.getDensity());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        float mTouchX = calculateCrosshairPosition(touchX, getWidth(), canvas.getWidth(), 0, TDAChartConfig.INSTANCE.getDensity());
        // The vertical position is lifted by 30 dp so the horizontal line shows above the finger;
        // the horizontal position gets no offset.
        float mTouchY = calculateCrosshairPosition(touchY, getHeight(), canvas.getHeight(), 30, TDAChartConfig.INSTANCE.getDensity());

        int index = getIndexForCrossHairX(mTouchX, getWidth(), gutterRight, financialChartView.getScrollView().getScrollX(), TDAChartConfig.INSTANCE.getStepX());

        // A negative index means the touch is left of the first bar, and then nothing is drawn.
        if (index >= 0 && index != Integer.MAX_VALUE) {
            // The vertical line snaps to the bar's x position in the main chart, minus the scroll
            // offset, so it lines up with the candle rather than the finger.
            float x = financialChartView.getMainChartView().getXPosition(index) - financialChartView.getScrollOffsetX();
            // `chartView` is null over the bottom gutter or outside every panel; then only the
            // vertical line and time label appear.
            ChartView chartView = getChartForY(mTouchY);
            float yRight = drawHorizontalLine(canvas, chartView, mTouchY);
            float xBottom = drawVerticalLine(canvas, x);
            drawCrosshairLabels(canvas, x, mTouchY, chartView, index, yRight, xBottom);
        }
    }

    private float drawHorizontalLine(Canvas canvas, ChartView chartView, float mTouchY) {
        // For example, width 400, gutter 50 and density 2 give 400 - 50 + 6 = 356, so the line
        // runs 6 px into the right gutter, where the value label is anchored.
        float xRight = calculateEdgePosition(getWidth(), gutterRight, 3, TDAChartConfig.INSTANCE.getDensity());

        if (chartView != null) {
            canvas.drawLine(0, mTouchY, xRight, mTouchY, mCrossHairPaint);
        }

        return xRight;
    }

    private float drawVerticalLine(Canvas canvas, float x) {
        float yBottom = calculateEdgePosition(getHeight(), gutterBottom, 8, TDAChartConfig.INSTANCE.getDensity());
        canvas.drawLine(x, 0, x, yBottom, mCrossHairPaint);

        return yBottom;
    }

    private void drawCrosshairLabels(Canvas canvas, float x, float y, ChartView chartView, int index, float yRight, float xBottom) {
        // Labels are skipped when the main chart has no series or the index is past the end of the
        // data, which guards the `get` below.
        if (!financialChartView.getMainChartView().seriesArray.isEmpty() && index < financialChartView.getMainChartData().size()) {
            PriceHistoryItem item = financialChartView.getMainChartData().get(index);
            TextConfig labelConfig = new TextConfig();

            String xLabel = financialChartView.getMainChartView().haxis.getDateFormatForCrosshairs().format(item.getDateTime());
            applyTextConfig(labelConfig, x, xBottom, true, getContext());
            DrawingUtil.drawText(canvas, xLabel, labelConfig);

            if (chartView != null) {
                // The vertical axis maps panel-local positions, so the panel top is subtracted
                // first.
                float normalizeY = y - chartView.getTop();
                String yLabel = DrawingUtil.getAbbreviatedFormat(chartView.vaxis.getDataForPosition(normalizeY), chartView.vaxis.isPercentage());
                applyTextConfig(labelConfig, yRight, y, false, getContext());
                DrawingUtil.drawText(canvas, yLabel, labelConfig);
                drawCrosshairDatabox(canvas, x, y, item);
            }
        }
    }

    private void drawCrosshairDatabox(Canvas canvas, float x, float y, PriceHistoryItem item) {
        float density = TDAChartConfig.INSTANCE.getDensity();
        float cushion = 5 * density;
        DataBoxInfo dbinfo = getDataBoxInfo(item, mDataboxTextPaint);
        // The layout width is the widest line rounded up; each line except the last ends in a
        // newline, so the layout breaks exactly there.
        StaticLayout sl = new StaticLayout(dbinfo.fullText, mDataboxTextPaint, (int) Math.ceil(dbinfo.maxWidth), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        RectF textrect = DrawingUtil.rectF(0, 0, sl.getWidth(), sl.getHeight());
        // `cushion` (5 dp) serves both as inner padding and as the gap between the crosshair and
        // the box.
        RectF destRect = getDataBoxBounds(textrect, canvas.getWidth(), canvas.getHeight(), x, y, cushion);

        canvas.save();
        canvas.drawRect(destRect, mDataboxPaint);
        // The translation places the text inside the padding; `save` and `restore` keep it from
        // affecting later drawing.
        canvas.translate(destRect.left + cushion, destRect.top + cushion);
        sl.draw(canvas);
        canvas.restore();
    }

    /**
     * When bottomLabel is true, this configures the bottom time label, centred on x and kept fully
     * visible horizontally. When bottomLabel is false, it configures the right value label. Every
     * field is overwritten, so one TextConfig can serve both labels.
     */
    private static void applyTextConfig(TextConfig labelConfig, float x, float y, boolean bottomLabel, Context context) {
        labelConfig.location = new PointF(x, y);
        labelConfig.gravity = bottomLabel ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
        labelConfig.textSize = TDAChartConfig.INSTANCE.getAxisFontSize();
        labelConfig.textColor = TDAChartConfig.getCrossHairLabelTextColor(context);
        labelConfig.bgColor = TDAChartConfig.INSTANCE.getCrossHairLabelColor();
        labelConfig.adjustToShowAllX = bottomLabel;
        labelConfig.adjustToShowAllY = !bottomLabel;
    }

    public static float calculateCrosshairPosition(float pos, int length, int canvasLength, int offset, float density) {
        float axisPosition = length / 2;

        // For example, pos 500, canvasLength 800, offset 30 and density 2 give 500 - 60 = 440; the
        // sentinel or an out-of-range pos gives length / 2 with integer division, so 801 gives
        // 400.
        if (pos != Integer.MIN_VALUE && pos >= 0 && pos <= canvasLength) {
            axisPosition = pos;

            if (offset > 0f) {
                axisPosition -= offset * density;
            }
        }

        return axisPosition;
    }

    public static DataBoxInfo getDataBoxInfo(PriceHistoryItem item, TextPaint textPaint) {
        DataBoxInfo dbinfo = new DataBoxInfo();
        dbinfo.lines = getDataBoxText(item);
        dbinfo.fullText = "";
        dbinfo.maxWidth = 0.0f;
        
        for (String l : dbinfo.lines) {
            // Width is measured on the trimmed line so the trailing newline does not count, while
            // `fullText` keeps the newlines for the layout.
            dbinfo.maxWidth = Math.max(dbinfo.maxWidth, textPaint.measureText(l.trim()));
            dbinfo.fullText = dbinfo.fullText + l;
        }

        return dbinfo;
    }

    public static List<String> getDataBoxText(PriceHistoryItem item) {
        // Volumes below 1000 are printed as plain integers; larger ones use the abbreviated
        // format.
        String volume = item.getVolume() < 1000 ? Format.formatInt(item.getVolume()) : DrawingUtil.getAbbreviatedFormat(item.getVolume(), false);
        List<String> lines = Lists.newArrayListWithCapacity(5);
        lines.add("O: " + DrawingUtil.getAbbreviatedFormat(item.getOpen(), false) + "\n");
        lines.add("H: " + DrawingUtil.getAbbreviatedFormat(item.getHigh(), false) + "\n");
        lines.add("L: " + DrawingUtil.getAbbreviatedFormat(item.getLow(), false) + "\n");
        lines.add("C: " + DrawingUtil.getAbbreviatedFormat(item.getClose(), false) + "\n");
        // The last line has no newline, so the layout gets no empty trailing line.
        lines.add("V: " + volume);

        return lines;
    }

    public static RectF getDataBoxBounds(RectF textbox, int width, int height, float x, float y, float cushion) {
        // The same padding is added to both width and height. For example, a 100x80 text box with
        // cushion 10, on an 800x600 canvas at x 500, y 100, gives a 120x100 box. Its left edge 510
        // is past 400, so it moves to 500 - 120 - 10 = 370; its top 110 is not past 300, so it
        // stays.
        float paddingX = 2 * cushion;
        float boxWidth = textbox.width() + paddingX;
        float boxHeight = textbox.height() + paddingX;
        float left = x + cushion;
        float top = y + cushion;

        // Flip the box to the other side of the crosshair when it would pass the canvas center
        return DrawingUtil.rectF(left > width / 2 ? x - boxWidth - cushion : left,
                top > height / 2 ? y - boxHeight - cushion : top, boxWidth, boxHeight);
    }

    public static int getIndexForCrossHairX(float crossHairX, int width, float gutterRight, int scrollX, float stepX) {
        float xEndValue = width - gutterRight;
        // Touches inside the right gutter are clamped to the last plotted x.
        crossHairX = crossHairX > xEndValue ? xEndValue : crossHairX;

        // For example, width 400, gutter 50, scrollX 200 and stepX 10 with the touch at 380: it
        // clamps to 350, (350 + 200) / 10 = 55, so the index is 54. A touch at x 3 with no scroll
        // rounds to 0 and gives -1.
        return Math.round((crossHairX + scrollX) / stepX) - 1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewGroup scroll = FinancialChartView.getScrollableParent(this);

        if (scroll != null) {
            // This stops a scrolling ancestor from taking over the drag while the crosshair is
            // moved.
            scroll.requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Touches on or beyond the view edges stop auto-scroll and are not consumed;
                // `touchX` and `touchY` keep their last in-bounds values.
                if (event.getX() <= 0 || event.getX() >= getWidth() || event.getY() <= 0 || event.getY() >= getHeight()) {
                    cancelScrollX();

                    return false;
                }

                touchX = event.getX();
                touchY = event.getY();

                // Check horizontal scrolling
                if (touchX < scrollEdge) {
                    animateScrollX((int) -TDAChartConfig.INSTANCE.getStepX());
                } else  if (touchX > (getWidth() - gutterRight - scrollEdge)) {
                    animateScrollX((int) TDAChartConfig.INSTANCE.getStepX());
                } else {
                    cancelScrollX();
                }

                // Triggers a redraw at the new position.
                invalidate();

                return true;

            case MotionEvent.ACTION_UP:
                // Lifting the finger stops auto-scroll, and the event still goes to the
                // superclass.
                cancelScrollX();

                break;
        }

        return super.onTouchEvent(event);
    }

    private ChartView getChartForY(float touchY) {
        // The bottom gutter maps to no panel. The main chart is tried first, then the lower
        // indicator panels in order; each panel's top is inclusive and its bottom exclusive.
        if (touchY < getHeight() - gutterBottom) {
            if (isInChart(financialChartView.getMainChartView(), touchY)) {
                return financialChartView.getMainChartView();
            } else {
                for (ChartView child : financialChartView.getLowerIndicatorViews()) {
                    if (isInChart(child, touchY)) {
                        return child;
                    }
                }
            }
        }

        return null;
    }

    private boolean isInChart(ChartView chart, float touchY) {
        return (chart != null) && touchY >= chart.getTop() && touchY < chart.getBottom();
    }

    private void animateScrollX(final int direction) {
        // While a runner is pending, later calls do nothing, so the scroll keeps the direction it
        // was created with until `cancelScrollX` runs.
        if (scrollRunner == null) {
            scrollRunner = new Runnable() {

                @Override
                public void run() {
                    HorizontalScrollView scroller = financialChartView.getScrollView();
                    int currentX = scroller.getScrollX();
                    int totalWidth = scroller.getChildAt(0).getWidth();
                    int scrollerWidth = scroller.getWidth();
                    // The largest scroll is the content width minus the viewport width. Each tick
                    // steps by `direction` and reposts itself until the matching limit is reached.
                    int maxScroll = totalWidth - scrollerWidth;

                    if ((direction < 0 && currentX <= 0) || (direction > 0 && currentX >= maxScroll)) {
                        cancelScrollX();
                    } else {
                        financialChartView.setScrollPosition(currentX + direction);
                        postDelayed(scrollRunner, scrollDelay);
                    }
                }

            };

            postDelayed(scrollRunner, scrollDelay);
        }
    }

    private void cancelScrollX() {
        if (scrollRunner != null) {
            removeCallbacks(scrollRunner);
        }

        // Clearing the field lets the next `animateScrollX` create a runner with a possibly new
        // direction.
        scrollRunner = null;
    }

    public static float calculateEdgePosition(int size, float gutter, int offset, float density) {
        return size - gutter + offset * density;
    }

    /**
     * Holds the data box text: `lines` as built, `fullText` as their concatenation, and `maxWidth`
     * as the pixel width of the widest trimmed line.
     */
    public static class DataBoxInfo {
        public String fullText;
        public List<String> lines;
        public float maxWidth;
    }

}
