/*
 * Draws the Close prices of a window of items as a connected line. Both draw paths take their
 * points from the base class. The plain path uses the series color and stroke width. The
 * previous-close path passes the vertical position of that price, plus the context, to a different
 * DrawingUtil overload. The vertical range uses Close values only.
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

public class LineSeries extends Series {

    public LineSeries(List<PriceHistoryItem> seriesData) {
        super(seriesData);
    }

    @Override
    public void drawSeries(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, Context context) {
        List<PointF> pointList = calculatePointsArrayForSeries(hAxis, vAxis, startIndex, endIndex);

        if (pointList.size() > 0) {
            DrawingUtil.drawLineSeries(canvas, pointList, defaultColor, getLineStrokeWidth());
        }
    }

    @Override
    public Range determineRangeForSeriesWithBoundary(int startIndex, int endIndex) {
        return super.determineRangeWithBoundaryForField(startIndex, endIndex, PriceHistoryItemField.Close);
    }

    @Override
    public void drawSeriesWithPrevClose(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, double prevClose, Context context) {
        List<PointF> pointList = calculatePointsArrayForSeries(hAxis, vAxis, startIndex, endIndex);

        if (pointList.size() > 0) {
            // The previous close is converted to a screen position first, and neither this series'
            // color nor its stroke width is passed on this path.
            DrawingUtil.drawLineSeries(canvas, pointList, vAxis.positionForDataElement(prevClose), context);
        }
    }
}
