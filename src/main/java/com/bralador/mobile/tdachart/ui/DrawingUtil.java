/*
 * Draws stock-chart pieces on an Android Canvas: line, area, bar, candlestick, OHLC and dot
 * series, grid lines, a dashed previous-close line, inline volume bars and boxed text labels, and
 * formats numbers with K/M/B suffixes. All series methods take positions already in pixels, and
 * bar and candle widths come from the step X of TDAChartConfig.INSTANCE. Paints are shared through
 * static maps keyed by color, and three properties are reset on each fetch, so a caller must set
 * its own style and width after fetching a paint and before drawing. The two-color line series
 * feeds its points in order through LineSectionHelper, which splits the path wherever it crosses a
 * reference y and fills and strokes each piece by the side it lies on. The drawText overloads fill
 * in a TextConfig and hand it to one core drawText that measures, positions, clamps and skips
 * overlapping labels.
 */
package com.bralador.mobile.tdachart.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;

import com.google.common.collect.Maps;
import com.bralador.mobile.tdachart.axis.HAxis;
import com.bralador.mobile.tdachart.axis.VAxis;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.CandleStick;
import com.bralador.mobile.tdachart.settings.Direction;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DrawingUtil {
    /**
     * Shared US-locale formatters: the first allows 0 to 2 decimals, the second exactly 2, the
     * third 2 to 4. The static block below sets these limits, and grouping stays on, so 5000
     * prints as "5,000.00" with the second one.
     */
    private static final NumberFormat PRICE_0_2 = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat PRICE_2_2 = NumberFormat.getInstance(Locale.US);
    private static final NumberFormat PRICE_2_4 = NumberFormat.getInstance(Locale.US);

    static {
        PRICE_0_2.setMinimumFractionDigits(0);
        PRICE_0_2.setMaximumFractionDigits(2);
        PRICE_2_2.setMinimumFractionDigits(2);
        PRICE_2_2.setMaximumFractionDigits(2);
        PRICE_2_4.setMinimumFractionDigits(2);
        PRICE_2_4.setMaximumFractionDigits(4);
    }

    /**
     * Paints shared across calls, keyed by color. A null key is allowed and maps to a paint with
     * no color set.
     */
    private static Map<Integer, Paint> paintCan = Maps.newHashMap();

    /**
     * Returns the one shared paint for this color, creating it with anti-aliasing on first
     * request. On every fetch the style goes back to STROKE, the width to 1 and the shader to
     * none, so settings left by an earlier caller do not carry over for these three. Any other
     * setting must be made after this call.
     */
    public static Paint getCachedPaint(Integer color) {
        Paint paint = paintCan.get(color);
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            if (color != null) {
                paint.setColor(color);
            }
            paintCan.put(color, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setShader(null);
        return paint;
    }

    /**
     * Always builds a new paint with the same defaults as getCachedPaint. It also stores the new
     * paint in paintCan, replacing any entry for the color, so later getCachedPaint calls for that
     * color return this instance.
     */
    public static Paint getPaint(Integer color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (color != null) {
            paint.setColor(color);
        }
        paintCan.put(color, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setShader(null);
        return paint;
    }

    /**
     * Text paints shared by color. Unlike getCachedPaint, nothing is reset on fetch, so drawText
     * sets the text size every time.
     */
    private static Map<Integer, TextPaint> textPaintCan = Maps.newHashMap();

    public static TextPaint getCachedTextPaint(Integer color) {
        TextPaint paint = textPaintCan.get(color);
        if (paint == null) {
            paint = new TextPaint();
            paint.setAntiAlias(true);
            if (color != null) {
                paint.setColor(color);
            }
            textPaintCan.put(color, paint);
        }
        return paint;
    }

    /**
     * Turns an origin and a size into edges, for example rectF(10, 20, 5, 8) gives left 10, top
     * 20, right 15, bottom 28.
     */
    public static RectF rectF(float x, float y, float width, float height) {
        return new RectF(x, y, x + width, y + height);
    }

    public static Rect rect(int x, int y, int width, int height) {
        return new Rect(x, y, x + width, y + height);
    }

    /**
     * FILL_AND_STROKE fills the rectangle and also strokes its outline one pixel wide. Because the
     * paint is shared per color, this style stays until the next fetch resets it.
     */
    public static void drawRect(Canvas canvas, RectF r, int color) {
        Paint paint = getCachedPaint(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(r, paint);
    }

    /**
     * Uses a fresh paint so the 1dp width set here does not change the shared paint of this color.
     */
    public static void drawGridLines(Canvas canvas, PointF start, PointF end, Context context) {
        Paint paint = getPaint(TDAChartConfig.getGridLinesColor(context));
        paint.setStrokeWidth(getGridLineThicknessPx());
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
    }

    /**
     * These converters turn dp into pixels with the system display metrics, not a Context, so on a
     * screen with density 2.0 this returns 2 pixels.
     */
    public static float getGridLineThicknessPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                1, Resources.getSystem().getDisplayMetrics());
    }

    public static float getHAxisLabelOffsetPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                4, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * 20dp, which is 40 pixels at density 2.0.
     */
    static float getChartBottomPaddingPx() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                20, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Joins the points in list order into one open path, with the stroke width in raw pixels. A
     * single point yields a path with no segments.
     */
    public static void drawLineSeries(Canvas canvas, List<PointF> points, int color, int strokeWidth) {
        if (points == null || points.isEmpty()) {
            return;
        }
        Paint priceHistoryPaint = getPaint(color);
        priceHistoryPaint.setStrokeWidth(strokeWidth);
        PointF firstPointF = points.get(0);
        Path priceHistoryPath = new Path();
        priceHistoryPath.moveTo(firstPointF.x, firstPointF.y);
        for (int i = 1; i < points.size(); i++) {
            priceHistoryPath.lineTo(points.get(i).x, points.get(i).y);
        }
        canvas.drawPath(priceHistoryPath, priceHistoryPaint);
    }

    /**
     * The candle body is step X minus 2 pixels, leaving a one-pixel gap on each side. For example,
     * a step of 10 gives a body 8 wide. When the step is 2 or less the full step is used instead.
     */
    public static void drawCandleStickSeries(Canvas canvas, List<CandleStick> candleSticks, int upColor, int downColor, int neutralColor) {
        //draw candlesticks
        float candleWidth = TDAChartConfig.INSTANCE.getStepX() - 2;
        if (candleWidth <= 0) {
            candleWidth = TDAChartConfig.INSTANCE.getStepX();
        }
        for (CandleStick item : candleSticks) {
            int color = getColorForDirection(item.getDirection(), upColor, downColor, neutralColor);
            // When high, low, open and close share one y, the body would have zero height, so a
            // flat line as wide as the candle is drawn at that y instead.
            if (item.getHighPosition() == item.getLowPosition() &&
                    item.getClosePosition() == item.getOpenPosition() && item.getClosePosition() == item.getHighPosition()) {
                float width = candleWidth / 2;
                drawLinesGraph(canvas, new PointF(item.getXPosition() - width, item.getHighPosition()),
                        new PointF(item.getXPosition() + width, item.getLowPosition()), color);
                continue;
            }
            // The wick runs from high to low at the candle center. The body is drawn after it so
            // the body covers the wick. The body's top is the smaller of the open and close y,
            // since screen y grows downward, and its height is their difference.
            drawLinesGraph(canvas, new PointF(item.getXPosition(), item.getHighPosition()),
                    new PointF(item.getXPosition(), item.getLowPosition()), color);
            drawRect(canvas,
                    rectF(item.getXPosition() - candleWidth / 2, Math.min(item.getOpenPosition(), item.getClosePosition()), candleWidth,
                            Math.abs(item.getOpenPosition() - item.getClosePosition())), color);
        }
    }

    public static void drawOHLCSeries(Canvas canvas, List<CandleStick> candleSticks, int upColor, int downColor, int neutralColor) {
        //draw OHLC bars
        float candleWidth = TDAChartConfig.INSTANCE.getStepX() - 2;
        // For example, a step of 5 gives 3, which is raised to 4 so the open and close ticks stay
        // visible.
        if (candleWidth < 4) {
            candleWidth = 4; //if width of candle is less than 4 px than we will set this width as default for OHLC series
        }
        for (CandleStick item : candleSticks) {
            int color = getColorForDirection(item.getDirection(), upColor, downColor, neutralColor);

            PointF high = new PointF(item.getXPosition(), item.getHighPosition());
            PointF low = new PointF(item.getXPosition(), item.getLowPosition());
            // The open tick sits on the left half and the close tick on the right half, each
            // running from its end to the center line.
            PointF open = new PointF(item.getXPosition() - candleWidth / 2, item.getOpenPosition());
            PointF close = new PointF(item.getXPosition() + candleWidth / 2, item.getClosePosition());

            Paint priceHistoryPaint = getCachedPaint(color);
            // The width is set after the fetch because getCachedPaint resets it to 1.
            priceHistoryPaint.setStrokeWidth(2);
            Path path = new Path();
            // One path holds three separate strokes: the open tick, the close tick, then the
            // vertical high-to-low line.
            path.moveTo(open.x, open.y);
            path.lineTo(high.x, open.y);
            path.moveTo(close.x, close.y);
            path.lineTo(high.x, close.y);
            path.moveTo(high.x, high.y);
            path.lineTo(low.x, low.y);

            canvas.drawPath(path, priceHistoryPaint);
        }
    }


    /**
     * Takes the up and down colors from the Context config and the neutral color from the shared
     * config instance.
     */
    public static int getColorForDirection(Direction direction, Context context) {
        return getColorForDirection(direction,
                TDAChartConfig.getUpTickColor(context),
                TDAChartConfig.getDownTickColor(context),
                TDAChartConfig.INSTANCE.getNeutralTickColor());
    }

    /**
     * Up and Down get their own colors, and any other direction gets the neutral color. A null
     * direction throws NullPointerException from the enum switch.
     */
    public static int getColorForDirection(Direction direction,
                                           int upColor, int downColor, int neutralColor) {
        switch (direction) {
            case Up:
                return upColor;
            case Down:
                return downColor;
            default:
                return neutralColor;
        }
    }

    public static void drawAreaGraph(Canvas canvas, List<PointF> points, int fillColor, int lineColor,
                                     boolean fillWithGradient, float chartHeight) {
        // Draw the series as a filled area
        if (points == null || points.isEmpty()) {
            return;
        }
        Paint p;
        // With the gradient, the fill goes from the line color at y 0 to the same RGB at alpha 20
        // at chartHeight, and it is clamped beyond that range.
        if (fillWithGradient) {
            // The null-key paint is used for the gradient, and its shader is cleared on fetch
            // before the new gradient is set.
            p = getCachedPaint(null);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            int transparent = Color.argb(20, Color.red(lineColor), Color.green(lineColor), Color.blue(lineColor));
            Shader gradient = new LinearGradient(0, 0, 0, chartHeight,
                    lineColor, transparent, Shader.TileMode.CLAMP);
            p.setShader(gradient);
        } else {
            p = getCachedPaint(fillColor);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        Path priceHistoryPath = new Path();
        PointF firstPointF = points.get(0);
        priceHistoryPath.moveTo(firstPointF.x, firstPointF.y);
        for (int i = 1; i < points.size(); i++) {
            priceHistoryPath.lineTo(points.get(i).x, points.get(i).y);
        }
        // close() adds a straight edge from the last point back to the first, so the filled area
        // is the polygon through the given points.
        priceHistoryPath.close(); //We have to close path for drawing it with gradient fill
        canvas.drawPath(priceHistoryPath, p);
    }

    /**
     * With dishesLines set, the line is dashed 8dp on and 4dp off at 1dp width. Otherwise it stays
     * solid at the one-pixel width getPaint sets.
     */
    private static void drawLinesGraph(Canvas canvas, PointF p1, PointF p2, int color, boolean dishesLines) {
        Paint paint = getPaint(color);
        final DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        if (dishesLines) {
            float dashLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, displayMetrics);
            float dashGap = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, displayMetrics);
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, displayMetrics));
            paint.setPathEffect(new DashPathEffect(new float[]{dashLength, dashGap}, 0));
        }
        Path path = new Path();
        path.moveTo(p1.x, p1.y);
        path.lineTo(p2.x, p2.y);
        canvas.drawPath(path, paint);
    }

    private static void drawLinesGraphWithDashes(Canvas canvas, PointF ref_p1, PointF ref_p2, int color) {
        drawLinesGraph(canvas, ref_p1, ref_p2, color, true);
    }

    /**
     * Solid variant used by the candlestick series.
     */
    static void drawLinesGraph(Canvas canvas, PointF p1, PointF p2, int color) {
        drawLinesGraph(canvas, p1, p2, color, false);
    }

    /**
     * Draws a vertical bar from each point to referenceY, using the same width rule as the candles
     * except that the fallback applies at 1 pixel or less.
     */
    public static void drawBarSeries(Canvas canvas, List<PointF> points, float referenceY, int color, Context context) {
        // Cycle through the points of the array and draw the bars based on the points'x' values.
        float candleWidth = TDAChartConfig.INSTANCE.getStepX() - 2;
        if (candleWidth <= 1) {
            candleWidth = TDAChartConfig.INSTANCE.getStepX();
        }
        for (PointF item : points) {
            Path path = new Path();
            int lineColor = color;
            // When the given color equals the config's transparent value, each bar gets its own
            // color. Above the reference it is up, below it is down, and on it it is neutral. For
            // example, with referenceY 100 a point at y 80 is up and one at y 120 is down.
            if (lineColor == TDAChartConfig.INSTANCE.getTransparent()) {
                lineColor = TDAChartConfig.INSTANCE.getNeutralTickColor();
                if (item.y < referenceY) {
                    lineColor = TDAChartConfig.getUpTickColor(context);
                } else if (item.y > referenceY) {
                    lineColor = TDAChartConfig.getDownTickColor(context);
                }
            }
            Paint priceHistoryPaint = getCachedPaint(lineColor);
            // The bar's thickness is its stroke width, centered on the point's x.
            priceHistoryPaint.setStrokeWidth(candleWidth);
            priceHistoryPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            path.moveTo(item.x, item.y);
            path.lineTo(item.x, referenceY);
            canvas.drawPath(path, priceHistoryPaint);
        }
    }

    public static void drawLineSeries(Canvas canvas, List<PointF> points, float referenceY, Context context) {
        // Draws a line graph through the points, split into sections at the reference y-position;
        // each section is filled and stroked with the colors of the side of the reference line it lies on.

        if (points == null || points.isEmpty()) {
            return;
        }
        // The helper starts its first section at the first point. Each later point must be fed in
        // list order, and finish must come last to draw the final section.
        LineSectionHelper helper = new LineSectionHelper(canvas, points.get(0), referenceY);
        for (int i = 1; i < points.size(); i++) { //Calculate each point
            helper.next(points.get(i), context);
        }
        helper.finish(context);
    }

    /**
     * Intersects the infinite lines through start1-end1 and start2-end2 with the determinant
     * formula. For example, (0,0)-(10,10) against (0,5)-(100,5) gives D = -1000 and the point
     * (5,5).
     */
    private static PointF calculateInterceptPoint(PointF start1, PointF end1, PointF start2, PointF end2) {
        //x1 = start1.x
        //x2 = end1.x
        //x3 = start2.x
        //x4 = end2.x
        //
        //y1 = start1.y
        //y2 = end1.y
        //y3 = start2.y
        //y4 = end2.y

        //this method calculates intercept point for two lines
        float D = (start1.x - end1.x) * (start2.y - end2.y) - (start1.y - end1.y) * (start2.x - end2.x);
        // A zero determinant also covers lines that lie on top of each other.
        if (D == 0) { //two lines are parallel and don't have intercept point
            return null;
        }
        float x = ((start2.x - end2.x) * (start1.x * end1.y - start1.y * end1.x)
                - (start1.x - end1.x) * (start2.x * end2.y - start2.y * end2.x)) / D;

        float y = ((start2.y - end2.y) * (start1.x * end1.y - start1.y * end1.x)
                - (start1.y - end1.y) * (start2.x * end2.y - start2.y * end2.x)) / D;
        return new PointF(x, y);
    }

    /**
     * Each point becomes a filled dot with a radius of 3 raw pixels, not scaled by density.
     */
    public static void drawPlotSeries(Canvas canvas, List<PointF> points, int color) {
        Paint paint = getCachedPaint(color);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        for (PointF point : points) {
            canvas.drawCircle(point.x, point.y, 3, paint);
        }
    }

    /**
     * Plain label, with no background, border, overlap check or clamping.
     */
    public static RectF drawText(Canvas canvas, CharSequence text, PointF location,
                                 int gravity, float textSizeDp, int textCol) {
        TextConfig config = new TextConfig();
        config.location = location;
        config.gravity = gravity;
        config.textSize = textSizeDp;
        config.textColor = textCol;
        config.bgColor = null;
        config.borderColor = null;
        config.borderRoundRadius = null;
        config.previousBounds = null;
        config.adjustToShowAllX = false;
        config.adjustToShowAllY = false;
        return drawText(canvas, text, config);
    }

    /**
     * Adds a horizontal clamp and an overlap check against previousBounds, so a caller can pass
     * the box returned for the last label to skip ones that would collide.
     */
    public static RectF drawText(Canvas canvas, CharSequence text, PointF location,
                                 int gravity, float textSizeDp, int textCol, RectF previousBounds,
                                 boolean adjustToShowAllX) {
        TextConfig config = new TextConfig();
        config.location = location;
        config.gravity = gravity;
        config.textSize = textSizeDp;
        config.textColor = textCol;
        config.bgColor = null;
        config.borderColor = null;
        config.borderRoundRadius = null;
        config.previousBounds = previousBounds;
        config.adjustToShowAllX = adjustToShowAllX;
        config.adjustToShowAllY = false;
        return drawText(canvas, text, config);
    }

    /**
     * Label on an optional background and border with optional rounded corners, with no clamping.
     */
    public static RectF drawText(Canvas canvas, CharSequence text, PointF location,
                                 int gravity, float textSizeDp, int textCol,
                                 Integer backgroundColor, Integer borderColor,
                                 Float roundRadius) {
        TextConfig config = new TextConfig();
        config.location = location;
        config.gravity = gravity;
        config.textSize = textSizeDp;
        config.textColor = textCol;
        config.bgColor = backgroundColor;
        config.borderColor = borderColor;
        config.borderRoundRadius = roundRadius;
        config.previousBounds = null;
        config.adjustToShowAllX = false;
        config.adjustToShowAllY = false;
        return drawText(canvas, text, config);
    }

    /**
     * Background and border plus clamping on either axis, with no overlap check.
     */
    public static RectF drawText(Canvas canvas, CharSequence text, PointF location,
                                 int gravity, float textSizeDp, int textCol,
                                 Integer backgroundColor, Integer borderColor,
                                 Float roundRadius, boolean adjustToShowAllX, boolean adjustToShowAllY) {
        TextConfig config = new TextConfig();
        config.location = location;
        config.gravity = gravity;
        config.textSize = textSizeDp;
        config.textColor = textCol;
        config.bgColor = backgroundColor;
        config.borderColor = borderColor;
        config.borderRoundRadius = roundRadius;
        config.previousBounds = null;
        config.adjustToShowAllX = adjustToShowAllX;
        config.adjustToShowAllY = adjustToShowAllY;
        return drawText(canvas, text, config);
    }

    /**
     * Settings for the core drawText. textSize is in dp and is multiplied by the config density. A
     * null bgColor or borderColor skips that layer, borderRoundRadius rounds corners only when
     * above 0, and previousBounds, when set, suppresses a label that would overlap it.
     */
    public static class TextConfig {
        public PointF location;
        public int gravity;
        public float textSize;
        public int textColor;
        public Integer bgColor;
        public Integer borderColor;
        public Float borderRoundRadius;
        public RectF previousBounds;
        public boolean adjustToShowAllX;
        public boolean adjustToShowAllY;
    }

    /**
     * Draws possibly multi-line text anchored at config.location and returns the box used, or
     * previousBounds when nothing was drawn. The layout width is the widest of the "\n"-separated
     * lines, rounded up to whole pixels.
     */
    public static RectF drawText(Canvas canvas, CharSequence text, TextConfig config) {
        TextPaint textPaint = getCachedTextPaint(config.textColor);
        // The shared text paint keeps its last size, so the size is set on every call.
        textPaint.setTextSize(config.textSize * TDAChartConfig.INSTANCE.getDensity());

        // Each line is measured on its own and the layout gets the widest one, so no line wraps.
        // ceil keeps a width such as 37.4 from being cut to 37, which would wrap the widest line.
        String[] split = text.toString().split("\n");
        float maxTextWidth = 0;
        for (String line : split) {
            maxTextWidth = Math.max(maxTextWidth, textPaint.measureText(line, 0, line.length()));
        }
        StaticLayout staticLayout = new StaticLayout(text, textPaint,
                (int) Math.ceil(maxTextWidth),
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        // Without a background the box gets 1dp of padding on each side, and with one it gets 5dp.
        // At density 2.0 a background box is 20 pixels wider and taller than the text.
        float padding = 1 * TDAChartConfig.INSTANCE.getDensity();
        float paddingAll = 2 * padding;
        Paint bgPaint = 
                config.bgColor == null ? null : getCachedPaint(config.bgColor);
        Paint borderPaint = config.borderColor == null ? null : getPaint(config.borderColor);
        if (bgPaint != null) {
            padding = 5 * TDAChartConfig.INSTANCE.getDensity();
            paddingAll = 2 * padding;
            bgPaint.setStyle(Paint.Style.FILL);
            if (borderPaint != null) {
                borderPaint.setStrokeWidth(1);
                borderPaint.setStyle(Paint.Style.STROKE);
            }
        }
        float width = staticLayout.getWidth() + paddingAll;
        float height = staticLayout.getHeight() + paddingAll;
        float l = config.location.x;
        float t = config.location.y;
        // Horizontal centering puts the middle of the box at location.x, RIGHT puts its right edge
        // there, and anything else makes location.x the left edge.
        if ((config.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            l -= width / 2f;
        } else if ((config.gravity & Gravity.RIGHT) == Gravity.RIGHT) {
            l -= width;
        }
        // Vertical centering puts the middle of the box at location.y. TOP places the whole box
        // above the anchor: with y 100 and height 30 the top becomes 70. Anything else hangs the
        // box below the anchor.
        if ((config.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            t -= height / 2f;
        } else if ((config.gravity & Gravity.TOP) == Gravity.TOP) {
            t -= height;
        }
        // The box is slid back inside the canvas width, either to the left edge or so its right
        // edge meets the canvas edge.
        if (config.adjustToShowAllX) {
            if (l < 0) {
                l = 0;
            } else if (l + width > canvas.getWidth()) {
                l = canvas.getWidth() - width;
            }
        }
        if (config.adjustToShowAllY) {
            if (t < 0) {
                t = 0;
            } else if (t + height > canvas.getHeight()) {
                t = canvas.getHeight() - height;
            }
        }
        RectF rectF = rectF(l, t, width, height);
        // An overlapping label is not drawn, and the earlier box is returned, so a chain of labels
        // keeps comparing against the last one actually drawn.
        if (config.previousBounds != null && RectF.intersects(rectF, config.previousBounds)) {
            return config.previousBounds;
        }
        // This vertical bounds check runs even without adjustToShowAllY. A box off the top or
        // bottom is skipped and previousBounds is returned, which is null when none was given.
        if (rectF.top < 0 || rectF.bottom > canvas.getHeight()) {
            return config.previousBounds;
        }
        // The background is drawn before the border so the border outline sits on top.
        if (bgPaint != null) {
            if (config.borderRoundRadius != null && config.borderRoundRadius > 0) {
                canvas.drawRoundRect(rectF, config.borderRoundRadius, config.borderRoundRadius, 
                        bgPaint);
            } else {
                canvas.drawRect(rectF, bgPaint);
            }
        }
        if (borderPaint != null) {
            if (config.borderRoundRadius != null && config.borderRoundRadius > 0) {
                canvas.drawRoundRect(rectF, config.borderRoundRadius, config.borderRoundRadius, 
                        borderPaint);
            } else {
                canvas.drawRect(rectF, borderPaint);
            }
        }
        // StaticLayout draws at the canvas origin, so the canvas is moved to the padded inner
        // corner of the box and moved back afterwards.
        canvas.translate(l + padding, t + padding);
        staticLayout.draw(canvas);
        canvas.translate(-(l + padding), -(t + padding));
        return rectF;
    }

    public static void drawInlineVolumeSeries(Canvas canvas, List<PriceHistoryItem> items,
                                              HAxis horizontalAxis,
                                              VAxis volumeAxis, int startIndex, int endIndex,
                                              Context context) {
        if (items == null || items.isEmpty()) {
            return;
        }
        // startIndex and endIndex are inclusive item indexes and must lie within the list.
        for (int i = startIndex; i <= endIndex; i++) {
            PriceHistoryItem item = items.get(i);
            // Items with zero volume draw no bar.
            if (item.getVolume() == 0) {
                continue;
            }
            float y = volumeAxis.positionForInLineVolumeElement(item.getVolume());
            // Each bar runs from the volume axis graph height up to the item's volume position at
            // that item's x, colored by its direction.
            drawBarGraph(canvas, new PointF(horizontalAxis.positionForDataElement(i), volumeAxis.getGraphHeight()),
                    new PointF(horizontalAxis.positionForDataElement(i), y), getColorForDirection(item.getDirection(), context));
        }
    }

    /**
     * Builds one section of the two-color line at a time. fillPath runs along the reference line
     * under the points, and linePath is the stroke only. high and low track the smallest and
     * largest rounded y seen in the section, and count is its number of points.
     */
    private static class LineSectionHelper {
        private Canvas canvas;
        private Path fillPath = new Path();
        private Path linePath = new Path();
        private int high = 0;
        private int low = 0;
        private int count = 0;

        private PointF previousPoint;
        private PointF referenceStart;
        private PointF referenceEnd;
        /**
         * Held rounded, so any y that rounds to this value counts as lying on the reference.
         */
        int referenceY;

        LineSectionHelper(Canvas canvas, PointF firstPoint, float referenceY) {
            this.canvas = canvas;
            // high and low start at the reference, so the range of a section always includes it.
            high = low = this.referenceY = Math.round(referenceY);
            referenceStart = new PointF(0, referenceY);
            referenceEnd = new PointF(canvas.getWidth(), referenceY);
            start(firstPoint);
        }

        private void start(PointF firstPoint) {
            previousPoint = firstPoint;

            // The fill starts on the reference line below the first x and rises to the point, so
            // closing the path later runs back along the reference.
            fillPath.moveTo(firstPoint.x, referenceStart.y);
            fillPath.lineTo(firstPoint.x, firstPoint.y);

            linePath.moveTo(firstPoint.x, firstPoint.y);

            updateRange(firstPoint);
        }

        /**
         * Starts a new section at the given point, which lies on the reference when called from
         * next.
         */
        private void reset(PointF newPoint) {
            fillPath.reset();
            linePath.reset();
            high = low = referenceY;
            count = 0;
            start(newPoint);
        }

        /**
         * In screen coordinates, high is the minimum y, the visually highest point, and low is the
         * maximum y.
         */
        private void updateRange(PointF p) {
            //store min and max from the series of points between reference lines
            high = Math.min(high, Math.round(p.y));
            low = Math.max(low, Math.round(p.y));
            count++;
        }

        void next(PointF point, Context context) {
            // A segment that jumps across the reference is split at the crossing. The crossing
            // point rounds to referenceY, so feeding it ends and draws the current section, and
            // feeding the real point then continues from it. For example, with the reference at
            // 100, going from (0,80) to (10,120) ends a section at (5,100) and starts the next one
            // there.
            if (lineCrossesReference(previousPoint, point)) {
                PointF referencePoint = calculateInterceptPoint(previousPoint, point, referenceStart, referenceEnd);
                if (referencePoint == null) {
                    // When the intercept cannot be computed, the point is dropped straight onto
                    // the reference at the new x.
                    referencePoint = new PointF(point.x, referenceStart.y);
                }
                next(referencePoint, context);
                next(point, context);
            } else {
                fillPath.lineTo(point.x, point.y);
                linePath.lineTo(point.x, point.y);

                updateRange(point);

                // A point on the reference closes the section here and opens the next one at the
                // same point.
                if (lineTouchesReference(point)) {
                    drawLineSeriesSection(context);
                    reset(point);
                }

                previousPoint = point;
            }
        }

        void finish(Context context) {
            // A last point exactly on the reference adds nothing to close, and the drawing step
            // below still runs.
            if (previousPoint == null || previousPoint.y == referenceStart.y) {
                //avoid drawing for empty or line section
            } else if (count == 1) {
                fillPath.lineTo(previousPoint.x + TDAChartConfig.INSTANCE.getDensity(), previousPoint.y);
                fillPath.lineTo(previousPoint.x + TDAChartConfig.INSTANCE.getDensity(), referenceStart.y);

                linePath.lineTo(previousPoint.x + TDAChartConfig.INSTANCE.getDensity(),
                        previousPoint.y);
            } else { //The last point of series will be the last point for the filled series
                fillPath.lineTo(previousPoint.x, referenceStart.y);
            }
            drawLineSeriesSection(context);
        }

        /**
         * A section is filled only if it strays above or below the reference. Its line is always
         * stroked 2 pixels wide, using the side's border color.
         */
        private void drawLineSeriesSection(Context context) {
            int side = getSide();
            if (high < referenceY || low > referenceY) {
                fillPath.close();
                int fillColor = getFillColor(side);
                Paint fillPaint = getCachedPaint(fillColor);
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawPath(fillPath, fillPaint);
            }
            int color = getLineColor(side, context);
            final Paint paint1 = getCachedPaint(color);
            paint1.setStrokeWidth(2);
            paint1.setStyle(Paint.Style.STROKE);
            canvas.drawPath(linePath, paint1);
        }

        //returns index of "side" or "zero" depending on reference line
        // 2 - upper side;
        // 1 - bottom side;
        // 0 - referenced
        private int getSide() {
            int indexOfSide = 0;
            int deltaLow = low - referenceY;
            int deltaHigh = referenceY - high;

            // For example, with the reference at 100, high 60 and low 110, it reaches 40 above
            // against 10 below, so it counts as the upper side. Equal reaches give 0.
            if (deltaHigh > deltaLow) {
                indexOfSide = 2;
            } else if (deltaLow > deltaHigh) {
                indexOfSide = 1;
            }
            return indexOfSide;
        }

        private int getFillColor(int indexOfSide) {
            int fillColor = TDAChartConfig.INSTANCE.getNeutralTickColor();
            if (indexOfSide == 2) {
                fillColor = TDAChartConfig.INSTANCE.getOneDayUpTickColor();
            } else if (indexOfSide == 1) {
                fillColor = TDAChartConfig.INSTANCE.getOneDayDownTickColor();
            }
            return fillColor;
        }

        private int getLineColor(int indexOfSide, Context context) {
            int lineColor = TDAChartConfig.INSTANCE.getNeutralTickColor();
            if (indexOfSide == 2) {
                lineColor = TDAChartConfig.getOneDayUpTickBorderColor(context);
            } else if (indexOfSide == 1) {
                lineColor = TDAChartConfig.getOneDayDownTickBorderColor(context);
            }
            return lineColor;
        }

        private boolean lineTouchesReference(PointF p) {
            int y = Math.round(p.y);
            return y == referenceY;
        }

        /**
         * Only a strict jump from one side to the other counts. An endpoint that rounds onto the
         * reference is handled as touching instead.
         */
        private boolean lineCrossesReference(PointF p1, PointF p2) {
            int y1 = Math.round(p1.y);
            int y2 = Math.round(p2.y);
            return y1 < referenceY && y2 > referenceY || y1 > referenceY && y2 < referenceY;
        }
    }


    public static void drawPreviousCloseSeries(Canvas canvas,
                                               double previousClosePrice,
                                               HAxis horizontalAxis,
                                               VAxis priceAxis,
                                               int startIndex, int endIndex, Context context) {
        // Written as a negated comparison so that NaN is skipped along with zero and negative
        // prices.
        if (!(previousClosePrice > 0)) {
            return;
        }
        float referenceY = priceAxis.positionForDataElement(previousClosePrice);
        PointF ref_p1 = new PointF(horizontalAxis.positionForDataElement(startIndex), referenceY);
        // The line runs one extra step past the x of endIndex, so it spans the width of the last
        // slot.
        PointF ref_p2 = new PointF(horizontalAxis.positionForDataElement(endIndex)
                + TDAChartConfig.INSTANCE.getStepX(), referenceY);
        drawLinesGraphWithDashes(canvas, ref_p1, ref_p2, TDAChartConfig.getPreviousClose(context));
    }

    public static void drawBarGraph(Canvas canvas, PointF start, PointF end, int color) {
        // Same width rule as drawBarSeries: step minus 2, or the full step at 1 pixel or less.
        float lineWidth = TDAChartConfig.INSTANCE.getStepX() - 2;
        if (lineWidth <= 1) {
            lineWidth = TDAChartConfig.INSTANCE.getStepX();
        }
        Paint priceHistoryPaint = getCachedPaint(color);
        priceHistoryPaint.setStrokeWidth(lineWidth);
        Path path = new Path();
        path.moveTo(start.x, start.y);
        path.lineTo(end.x, end.y);
        canvas.drawPath(path, priceHistoryPaint);
    }

    /**
     * The value is narrowed to float first, so only about seven significant digits survive. From
     * 10000 up it is divided by the largest of 1e9, 1e6 or 1e3 that fits and gets B,
     * M or K with up to two decimals: 1,250,000 gives "1.25M" and 25,000 gives "25K". From 0 up to
     * 1 it shows 2 to 4 decimals, so 0.5 gives "0.50". Everything else, including negatives and
     * values from 1 to below 10000, shows exactly 2 decimals with grouping, so 5000 gives
     * "5,000.00".
     */
    public static String getAbbreviatedFormat(double value, boolean isPercentFormat) {
        NumberFormat format;
        float floatValue = (float) value;
        String resultString;
        if (floatValue >= 10000) {
            float power = 3;
            String[] abrevs = new String[]{"K", "M", "B"};

            resultString = "";
            // Tries 1e9, then 1e6, then 1e3. Any value here is at least 10000, so 1e3 always fits
            // and the result is never left empty. Values of 1e12 and above stay in B with
            // grouping, so 2e12 gives "2,000B".
            for (int i = abrevs.length - 1; i >= 0; i--) {
                float rndValue = (float) Math.pow(10, power * (i + 1));
                if (rndValue <= floatValue) {
                    floatValue = floatValue / rndValue;
                    resultString = DrawingUtil.PRICE_0_2.format(floatValue) + abrevs[i];
                    break;
                }
            }
        } //for values from 0.0 to 1.0
        else if (floatValue >= 0 && floatValue < 1) {
            format = DrawingUtil.PRICE_2_4;
            resultString = format.format(floatValue);
        } else {
            format = DrawingUtil.PRICE_2_2;
            resultString = format.format(floatValue);
        }
        // The sign is added after any suffix, so 0.5 gives "0.50%".
        if (isPercentFormat) {
            resultString = resultString + "%";
        }
        return resultString;
    }
}
