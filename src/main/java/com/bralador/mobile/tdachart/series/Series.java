/*
 * Base for chart series built on a list of price history items. It turns a window of item indices
 * into screen points or candlesticks through the horizontal and vertical axes, and it computes the
 * value range of a window. Subclasses choose a drawing style in drawSeries and, in most cases, a
 * range rule. Both builders walk the window from the last index down and drop items that map to
 * NaN. The series color and stroke width are read from the chart config when an instance is
 * created.
 */
package com.bralador.mobile.tdachart.series;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;

import com.bralador.mobile.tdachart.axis.HAxis;
import com.bralador.mobile.tdachart.axis.Range;
import com.bralador.mobile.tdachart.axis.VAxis;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItemField;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class Series {

    /**
     * The constructor replaces this empty list with the caller's list, keeping the reference
     * rather than a copy.
     */
    public List<PriceHistoryItem> seriesData = new ArrayList<>();
    public String label = "";
    public int defaultColor = TDAChartConfig.INSTANCE.getLineChartColor();
    private boolean priceLabelDrawn;
    /**
     * LineSeries uses this as the stroke width on its plain draw path.
     */
    private int lineStrokeWidth = TDAChartConfig.INSTANCE.getDefaultLineStrokeWidth();

    public Series(List<PriceHistoryItem> seriesData) {
        this.seriesData = seriesData;
    }

    public int getSeriesDataCount() {
        return this.seriesData.size();
    }

    public List<PriceHistoryItem> getSeriesData() {
        return seriesData;
    }

    public void setSeriesData(List<PriceHistoryItem> seriesData) {
        this.seriesData = seriesData;
    }

    public boolean isPriceLabelDrawn() {
        return priceLabelDrawn;
    }

    public void setPriceLabelDrawn(boolean priceLabelDrawn) {
        this.priceLabelDrawn = priceLabelDrawn;
    }

    public int getLineStrokeWidth() {
        return lineStrokeWidth;
    }

    public void setLineStrokeWidth(int lineStrokeWidth) {
        this.lineStrokeWidth = lineStrokeWidth;
    }

    /**
     * The default range takes low for the minimum and high for the maximum, counting only items
     * whose open, high, low and close are all non-NaN. For lows 5, 4, 6 and highs 9, 8, 10, the
     * result is 4 to 10.
     */
    public Range determineRangeForSeriesWithBoundary(int startIndex, int endIndex) {
        int loopEndIndex;
        int loopStartIndex;
        PriceHistoryItem priceHistoryItem;

        Range range = new Range();
        if (seriesData.size() == 0) {
            range.setMinimum(0);
            range.setMaximum(0);
            return range;
        }
        // Determines the range of the visible data set.
        if (endIndex >= seriesData.size()) {
            loopEndIndex = seriesData.size() - 1;
        } else {
            loopEndIndex = endIndex;
        }

        // A start at or past the clamped end resets to 0, so a window that collapses to one item
        // widens to everything from index 0 through that item. An endIndex of 10 in a 5-item list
        // clamps to 4.
        if ((startIndex < 0) || (startIndex >= loopEndIndex)) {
            loopStartIndex = 0;
        } else {
            loopStartIndex = startIndex;
        }

        for (int i = loopStartIndex; i <= loopEndIndex; i++) {
            priceHistoryItem = seriesData.get(i);
            final double high = priceHistoryItem.getHigh();
            final double low = priceHistoryItem.getLow();

            // Don't use Close or Open for min and max values, because they can be zero
            // for empty ticks.
            if (!Double.isNaN(priceHistoryItem.getOpen()) && (!Double.isNaN(high)) && (!Double.isNaN(low)) && (!Double.isNaN(priceHistoryItem.getClose()))) {
                range.updateMinimum(low);
                range.updateMaximum(high);
            }

        }

        return range;
    }

    /**
     * Computes a range over a single field; the line, area, bar and plot series call it with
     * Close. Every value in the window, NaN included, is handed to the Range, and hasNaN is
     * checked afterwards.
     */
    public Range determineRangeWithBoundaryForField(int startIndex, int endIndex, PriceHistoryItemField field) {
        double fieldValue = 0;
        PriceHistoryItem priceHistoryItem;
        int loopEndIndex;
        int loopStartIndex;

        Range range = new Range();
        if (seriesData.size() == 0) {
            range.setMinimum(0);
            range.setMaximum(0);
            return range;
        }

        if (endIndex >= seriesData.size()) {
            loopEndIndex = seriesData.size() - 1;
        } else {
            loopEndIndex = endIndex;
        }
        if ((startIndex < 0) || (startIndex >= loopEndIndex)) {
            loopStartIndex = 0;
        } else {
            loopStartIndex = startIndex;
        }

        for (int i = loopStartIndex; i <= loopEndIndex; i++) {
            priceHistoryItem = seriesData.get(i);
            fieldValue = priceHistoryItem.getField(field);
            range.updateMinimum(fieldValue);
            range.updateMaximum(fieldValue);
        }

        //If the visible range hit NaN, also look at the values outside it
        //to find a minimum and maximum.
        if (range.hasNaN() && (loopStartIndex > 0 || loopEndIndex < seriesData.size() - 1)) {
            for (int i = 0; i <= loopStartIndex; i++) {
                priceHistoryItem = seriesData.get(i);
                fieldValue = priceHistoryItem.getField(field);
                range.updateMinimum(fieldValue);
                range.updateMaximum(fieldValue);
            }
            for (int i = loopEndIndex; i <= seriesData.size() - 1; i++) {
                priceHistoryItem = seriesData.get(i);
                fieldValue = priceHistoryItem.getField(field);
                range.updateMinimum(fieldValue);
                range.updateMaximum(fieldValue);
            }
        }

        return range;
    }

    /**
     * Maps each item's Close to a point, with x taken from the item index and y from the vertical
     * axis, and drops items whose y is NaN. The list comes back in descending index order, and
     * AreaSeries uses its first and last entries.
     */
    public List<PointF> calculatePointsArrayForSeries(HAxis hAxis, VAxis vAxis, int startIndex, int endIndex) {
        if ((startIndex < 0) || (startIndex >= seriesData.size())) {
            startIndex = 0;
        }

        // An endIndex of 0 means the last item, so a window ending at index 0 covers the list from
        // startIndex to its end. With an empty list, endIndex becomes -1, the loop never runs and
        // the result is empty.
        if ((endIndex == 0) || (endIndex >= seriesData.size())) {
            endIndex = (seriesData.size() - 1);
        }

        int i = endIndex;

        List<PointF> pointList = new ArrayList<>();
        PointF point;

        while (i >= startIndex) {

            PriceHistoryItem priceHistoryElement = seriesData.get(i);

            //If the point is not a number, do not include this point in the pointList
            float y = vAxis.positionForDataElement(priceHistoryElement.getClose());
            if (!Float.isNaN(y)) {
                float x = hAxis.positionForDataElement(i);
                point = new PointF(x, y);
                pointList.add(point);
            }

            i--;
        }

        return pointList;
    }

    /**
     * Follows the same window rules and descending order as the point builder. It makes one
     * CandleStick per item from its four vertical positions and drops the item if any of them is
     * NaN.
     */
    public List<CandleStick> calculateCandleStickArrayForSeries(HAxis hAxis, VAxis vAxis, int startIndex, int endIndex) {
        if ((startIndex < 0) || (startIndex >= seriesData.size())) {
            startIndex = 0;
        }

        if ((endIndex == 0) || (endIndex >= seriesData.size())) {
            endIndex = (seriesData.size() - 1);
        }

        int i = endIndex;

        List<CandleStick> candleStickList = new ArrayList<>();
        CandleStick candleStick;

        while (i >= startIndex) {

            PriceHistoryItem priceHistoryElement = seriesData.get(i);
            final float openPosition = vAxis.positionForDataElement(priceHistoryElement.getOpen());
            final float highPosition = vAxis.positionForDataElement(priceHistoryElement.getHigh());
            final float lowPosition = vAxis.positionForDataElement(priceHistoryElement.getLow());
            final float closePosition = vAxis.positionForDataElement(priceHistoryElement.getClose());

            //If any position is not a number, do not include this candle stick in the list
            if (!Float.isNaN(openPosition) && !Float.isNaN(highPosition) && !Float.isNaN(lowPosition) && !Float.isNaN(closePosition)) {
                final float xPosition = hAxis.positionForDataElement(i);
                candleStick = new CandleStick(openPosition, highPosition, lowPosition, closePosition, xPosition);
                candleStickList.add(candleStick);
            }

            i--;
        }

        return candleStickList;
    }

    /**
     * The context is passed for subclasses that read colors from the chart config or hand it to
     * DrawingUtil.
     */
    public abstract void drawSeries(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, Context context);

    /**
     * Does nothing by default, so only a subclass that overrides it, such as LineSeries, draws
     * anything here.
     */
    public void drawSeriesWithPrevClose(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, double prevClose, Context context) {

    }
}
