/*
 * Draws the Close prices of a window of items as separate points in the series color. Points come
 * from the base class, which drops items whose Close maps to NaN, and nothing is drawn when the
 * list is empty.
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

public class PlotSeries extends Series {

    public PlotSeries(List<PriceHistoryItem> seriesData) {
        super(seriesData);
    }

    @Override
    public void drawSeries(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, Context context) {
        List<PointF> pointList = calculatePointsArrayForSeries(hAxis, vAxis, startIndex, endIndex);

        if (pointList.size() > 0) {
            DrawingUtil.drawPlotSeries(canvas, pointList, defaultColor);
        }
    }

    /**
     * The vertical range is taken over Close values alone, rather than the base class's lows and
     * highs.
     */
    @Override
    public Range determineRangeForSeriesWithBoundary(int startIndex, int endIndex) {
        return super.determineRangeWithBoundaryForField(startIndex, endIndex, PriceHistoryItemField.Close);
    }

}
