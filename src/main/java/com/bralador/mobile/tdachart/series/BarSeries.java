/*
 * Draws the Close prices of a window of items as bars that start from a horizontal baseline.
 * Points come from the base class, the baseline is picked from the vertical axis, and both go to
 * DrawingUtil with the series color; the vertical range uses Close values only.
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
import com.bralador.mobile.tdachart.ui.DrawingUtil;

import java.util.List;

public class BarSeries extends Series {

    public BarSeries(List<PriceHistoryItem> seriesData) {
        super(seriesData);
    }

    @Override
    public void drawSeries(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, Context context) {
        List<PointF> pointList = calculatePointsArrayForSeries(hAxis, vAxis, startIndex, endIndex);

        if (pointList.size() > 0) {
            float xAxisPosition = vAxis.positionForDataElement(vAxis.getLowerBound());

            // When the axis reaches below zero, the bars start at the zero line instead of the
            // axis bottom; a lower bound of -5 gives the position of 0.0 as the baseline.
            if (vAxis.getLowerBound() < 0) {
                xAxisPosition = vAxis.positionForDataElement(0.0);
            }

            DrawingUtil.drawBarSeries(canvas, pointList, xAxisPosition, defaultColor, context);
        }
    }

    @Override
    public Range determineRangeForSeriesWithBoundary(int startIndex, int endIndex) {
        return super.determineRangeWithBoundaryForField(startIndex, endIndex, PriceHistoryItemField.Close);
    }
}
