/*
 * Maps chart values to vertical pixel positions for one panel and draws its grid lines and price
 * labels. One of the two initialize methods must run first. It gathers the data range over the
 * chosen index window, turns it into rounded bounds and a tick increment through
 * determineScaleFromRange, and stores those with the pixels-per-unit factor. On a logarithmic
 * absolute axis it also stores log10 counterparts. The position and drawing methods then read this
 * shared state, so scaleType and axisType should be set before initializing, because the log
 * bounds are only computed there.
 */
package com.bralador.mobile.tdachart.axis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItemField;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.AxisType;
import com.bralador.mobile.tdachart.settings.Direction;
import com.bralador.mobile.tdachart.settings.ScaleType;
import com.bralador.mobile.tdachart.ui.DrawingUtil;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.ArrayList;
import java.util.List;

public class VAxis extends Axis {
    
    private float lowerBound = 0;
    private float upperBound = 0;
    private float increment = 0;
    /**
     * Pixels per data unit, set to the panel height divided by the scale's range; for example,
     * height 300 over a range of 30 gives 10.
     */
    private float scaleY = 1;

    /**
     * Signed log10 of the bounds, recomputed only when the scale is logarithmic and the axis
     * absolute.
     */
    private double logLowerBound = 0;
    private double logUpperBound = 0;
    private double logScaleY = 1;

    private ScaleType scaleType = ScaleType.LINEAR;
    private AxisType axisType = AxisType.ABSOLUTE;

    public void initializeVAxisWithDimensionsForSeries(float width, float height, List<Series> series, int startIndex, int endIndex, boolean forceZeroToMax, double max, boolean allowsNegative) {

        this.graphHeight = height;
        this.graphWidth = width;

        Range range = new Range();

        // Zeroing both indices makes every series be ranged over all of its data, through the
        // full-size branch below.
        if (forceZeroToMax) {
            startIndex = 0;
            endIndex = 0;
        }

        for (Series s: series) {

            if (s.getSeriesData() == null) {
                continue;
            }

            // Any nonzero index selects the given window; two zeros mean the whole series.
            Range currRange = (startIndex > 0 || endIndex > 0) ? s.determineRangeForSeriesWithBoundary(startIndex, endIndex) :
                    s.determineRangeForSeriesWithBoundary(0, s.getSeriesData().size());

            range.update(currRange);
        }

        Scale scale = determineScaleFromRange(range.getMinimum(), range.getMaximum(), forceZeroToMax, max, allowsNegative);

        lowerBound = (float) scale.getMinimum();
        upperBound = (float) scale.getMaximum();
        increment = (float) scale.getIncrement();

        scaleY = height / ((float) scale.getRange());

        if (scaleType == ScaleType.LOGARITHMIC && axisType == AxisType.ABSOLUTE) {

            // Zero maps to 0 because log10(0) is undefined; a negative bound uses the magnitude's
            // log with the sign flipped, so -100 becomes -2.
            logUpperBound = 0;
            if (upperBound != 0) {
                float sign = (upperBound < 0) ? -1f : 1f;
                logUpperBound = Math.log10(Math.abs(upperBound)) * sign;
            }

            if (lowerBound == 0) {
                logLowerBound = 0;
            } else {
                float sign = (lowerBound < 0) ? -1f : 1f;
                logLowerBound = Math.log10(Math.abs(lowerBound)) * sign;
            }

            // Pixels per decade of value on the logarithmic axis.
            logScaleY = height / (logUpperBound - logLowerBound);
        }
    }

    public void initializeVAxisWithDimensionsForInLineVolumeSeries(float width, float height, Series series, int startIndex, int endIndex) {

        this.graphHeight = height;
        this.graphWidth = width;

        Range range = (startIndex > 0 || endIndex > 0) ? series.determineRangeWithBoundaryForField(startIndex, endIndex, PriceHistoryItemField.Volume) :
                series.determineRangeWithBoundaryForField(0, series.getSeriesData().size(), PriceHistoryItemField.Volume);

        Scale scale = determineScaleFromRange(range.getMinimum(), range.getMaximum(), false, 0, true);

        // The lower bound is pinned to 0 for volume, but scaleY still uses the full scale range,
        // whose minimum may sit below zero.
        lowerBound = 0;
        upperBound = (float) scale.getMaximum();
        increment = (float) scale.getIncrement();

        scaleY = height / ((float) scale.getRange());
    }

    public ArrayList<LineObject> calculatePointsForGridLinesAndLabelDisplay(float right) {

        ArrayList<LineObject> lines = new ArrayList<>();

        // Counts the increments between the bounds, and the loop stops below that count; with
        // bounds 0 to 30 in steps of 5, lines fall at 0 through 25.
        final double numUnits = (getUpperBound() - getLowerBound()) / getIncrement();

        double lastLabelYPosition = 0;

        for (double j = 0; j < numUnits; j++) {

            double dataValue = getLowerBound() + (getIncrement() * j);
            float yPosition = positionForDataElement(dataValue);

            PointF lineStartPoint = new PointF(0, yPosition);
            PointF lineEndPoint = new PointF(right, (int) yPosition);

            // Values rise as y falls, so this is how far the new line sits above the last kept
            // one; the first line is always kept while the stored position is still 0.
            double distanceBetweenLabels = lastLabelYPosition - lineStartPoint.y;

            // A line closer than 15 pixels to the last kept line is dropped along with its label,
            // not only the text.
            if (lastLabelYPosition == 0 || distanceBetweenLabels > 15) {

                String text = DrawingUtil.getAbbreviatedFormat(dataValue, isPercentage());

                // The label sits 3 density-scaled pixels right of the grid line's end.
                PointF labelTextLocation = new PointF(right + 3 * TDAChartConfig.INSTANCE.getDensity(), lineEndPoint.y);

                LineObject l = new LineObject(lineStartPoint, lineEndPoint, text, labelTextLocation);
                lines.add(l);

                lastLabelYPosition = lineStartPoint.y;
            }
        }

        return lines;
    }

    public void drawVAxisGridLines(Canvas ctx, float right, boolean labelsHidden, Context context) {

        ArrayList<LineObject> lines = calculatePointsForGridLinesAndLabelDisplay(right);

        RectF previousTextRect = new RectF();

        for (LineObject line: lines) {

            // Grid lines are drawn even when labels are hidden; only the text is skipped.
            DrawingUtil.drawGridLines(ctx, line.getStartPoint(), line.getEndPoint(), context);

            if (labelsHidden)
                continue;

            previousTextRect = DrawingUtil.drawText(ctx, line.getLabelText(), line.getLabelLocation(), 16,
                    TDAChartConfig.INSTANCE.getAxisFontSize(), TDAChartConfig.getAxisLabelTextColor(context),
                    previousTextRect, labelsHidden);
        }
    }

    /**
     * The close label is colored by the bar's direction, while the previous close uses the neutral
     * color and a solid line.
     */
    public void drawClosePriceLabel(Canvas ctx, PriceHistoryItem item, float right, Context context) {
        int color = DrawingUtil.getColorForDirection(item.getDirection(), context);
        drawPriceLabel(ctx, item.close, color, false, right, context);
    }

    public void drawPreviousClosePriceLabel(Canvas ctx, double value, float right, Context context) {
        int color = DrawingUtil.getColorForDirection(Direction.Neutral, context);
        drawPriceLabel(ctx, value, color, true, right, context);
    }

    public void drawPriceLabel(Canvas ctx, double value, int color, boolean drawSolidLine, float right, Context context) {

        String text = DrawingUtil.getAbbreviatedFormat(value, isPercentage());
        float yPosition = positionForDataElement(value);
        // This offset is 3 raw pixels, not scaled by density as the grid labels are.
        PointF labelTextLocation = new PointF(right + 3, yPosition);

        DrawingUtil.drawText(ctx, text, labelTextLocation, 16, TDAChartConfig.INSTANCE.getAxisFontSize(),
                color, TDAChartConfig.getAxisLabelBoxColor(context), null,
                null, drawSolidLine, drawSolidLine);
    }

    /**
     * y = graphHeight - scale × (value - minimum); with height 300, scaleY 10 and lower 0, the
     * value 5 lands at y 250.
     */
    public float positionForDataElement(double element) {

        double scale = scaleY;
        double minimum = lowerBound;

        if (scaleType == ScaleType.LOGARITHMIC && axisType == AxisType.ABSOLUTE) {
            scale = logScaleY;
            minimum = logLowerBound;
            if (element != 0) {
                float sign = (element < 0) ? -1 : 1;
                element = Math.log10(Math.abs(element)) * sign;
            }
        }

        return (float) (graphHeight - (scale * (element - minimum)));
    }

    /**
     * Uses a quarter of scaleY, so the largest volume rises to roughly a quarter of the panel
     * height.
     */
    public float positionForInLineVolumeElement(double element) {
        return graphHeight - (getScaleY() / 4 * ((float) element - getLowerBound()));
    }

    /**
     * Inverts the position mapping, log10 on a logarithmic absolute axis, and rounds to two
     * decimals. For example, y 250 with height 300,
     * scaleY 10 and lower 0 gives 5.0.
     */
    public double getDataForPosition(float yPosition) {

        // The linear inverse is always computed first and then replaced on a logarithmic absolute
        // axis.
        double element = ((graphHeight - yPosition) / getScaleY()) + getLowerBound();

        if (scaleType == ScaleType.LOGARITHMIC && axisType == AxisType.ABSOLUTE) {
            element = Math.pow(10, ((graphHeight - yPosition) / logScaleY) + logLowerBound);
        }

        if (element != 0) {
            element = Math.round(element * 100.0) / 100.0;
        }

        return element;
    }

    /**
     * The range is taken before the forceZeroToMax clamps, so the increment reflects only the
     * data's span. For example, min 12.3 and max 47.8 give a range of 35.5 and an increment of 5,
     * so the minimum is 12.3 - 2.3 - 5 = 5 and the maximum is 47.8 + 5 - 2.8 = 50.
     */
    public Scale determineScaleFromRange(double min, double max, boolean forceZeroToMax, double givenMax, boolean allowsNegative) {

        double range = max - min;
        double increment;
        double minimum;
        double maximum;

        // The given max widens the range both ways: it lowers a min above it and raises a max
        // below it.
        if (forceZeroToMax && min > givenMax) {
            min = givenMax;
        }
        if (forceZeroToMax && max < givenMax) {
            max = givenMax;
        }

        // Spans over 50 step by a tenth of the range, rounded up; for example, 137 gives 14.
        if (range <= 0.001)
            increment = 0.0001f;
        else if (range <= 0.01)
            increment = 0.001f;
        else if (range <= 0.1)
            increment = 0.01f;
        else if (range <= 1.0)
            increment = 0.1f;
        else if (range <= 2.0)
            increment = 0.25f;
        else if (range <= 5.0)
            increment = 0.5f;
        else if (range <= 10.0)
            increment = 1.0f;
        else if (range <= 20.0)
            increment = 2.0f;
        else if (range <= 50.0)
            increment = 5.0f;
        else
            increment = (float) Math.ceil(range / 10);

        // The minimum is rounded down to an increment,
        // then lowered by one more increment.
        minimum = (min - (min % increment)) - increment;

        // The maximum is rounded up to the next increment.
        maximum = (max + increment) - (max % increment);

        // When negatives are not allowed, the extra increment below the data cannot push the
        // minimum below 0.
        if (!allowsNegative && minimum < 0)
            minimum = 0;

        // With forceZeroToMax the span is split into three equal steps instead of the tabled
        // increment.
        if (forceZeroToMax)
            return new Scale(minimum, maximum, (maximum - minimum) / 3);
        else
            return new Scale(minimum, maximum, increment);
    }

    public float getLowerBound() {
        return lowerBound;
    }

    public float getUpperBound() {
        return upperBound;
    }

    public float getIncrement() {
        return increment;
    }

    public float getScaleY() {
        return scaleY;
    }

    /**
     * Percentage axes change only label formatting; the log mapping applies only to absolute axes.
     */
    public boolean isPercentage() {
        return getAxisType() == AxisType.PERCENTAGE;
    }

    public AxisType getAxisType() {
        return axisType;
    }

    public void setAxisType(AxisType type) {
        axisType = type;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType type) {
        scaleType = type;
    }
}
