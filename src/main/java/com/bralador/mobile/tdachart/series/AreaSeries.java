/*
 * Draws a filled area under the Close prices of a window of price history items. The base class
 * maps each item to a screen point, and this class appends two points on the graph's bottom edge
 * so the list forms a closed outline. drawSeries calls the overriding point builder, so the
 * closing points reach DrawingUtil together with the series color and the mountain color from the
 * chart config. The vertical range is computed from Close values only.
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
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

public class AreaSeries extends Series {

    public AreaSeries(List<PriceHistoryItem> seriesData) {
        super(seriesData);
    }

    @Override
    public void drawSeries(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, Context context) {
        List<PointF> pointList = calculatePointsArrayForSeries(hAxis, vAxis, startIndex, endIndex);

        if (pointList.size() > 0) {
            DrawingUtil.drawAreaGraph(canvas, pointList, defaultColor, TDAChartConfig.getMountainChartColor(context), true, vAxis.getGraphHeight());
        }
    }

    @Override
    public List<PointF> calculatePointsArrayForSeries(HAxis hAxis, VAxis vAxis, int startIndex, int endIndex) {
        List<PointF> pointList = super.calculatePointsArrayForSeries(hAxis, vAxis, startIndex, endIndex);

        // With two or fewer points the list is returned unchanged. The base list runs from the
        // highest index down, so for [(300,40),(200,60),(100,50)] and a graph height of 400 the
        // points (100,400) and then (300,400) are appended.
        if (pointList.size() > 2) { //This means there were enough points to draw an area
            PointF firstPoint = pointList.get(0);
            PointF lastPointF = pointList.get(pointList.size() - 1);

            PointF bottomRight = new PointF(lastPointF.x, vAxis.getGraphHeight());
            pointList.add(bottomRight);

            PointF bottomLeft = new PointF(firstPoint.x, vAxis.getGraphHeight());
            pointList.add(bottomLeft);
        }

        return pointList;
    }

    @Override
    public Range determineRangeForSeriesWithBoundary(int startIndex, int endIndex) {
        return super.determineRangeWithBoundaryForField(startIndex, endIndex, PriceHistoryItemField.Close);
    }
}
