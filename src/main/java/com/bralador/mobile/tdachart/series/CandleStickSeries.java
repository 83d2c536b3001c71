/*
 * Draws a window of items as candlesticks. The base class builds one CandleStick per item that has
 * no NaN position, and DrawingUtil draws them with the up, down and neutral tick colors. The list
 * is passed on even when empty, and the range falls back to the base high/low computation.
 */
package com.bralador.mobile.tdachart.series;

import android.content.Context;
import android.graphics.Canvas;

import com.bralador.mobile.tdachart.axis.HAxis;
import com.bralador.mobile.tdachart.axis.VAxis;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.ui.DrawingUtil;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

public class CandleStickSeries extends Series {

    public CandleStickSeries(List<PriceHistoryItem> seriesData) {
        super(seriesData);
    }

    @Override
    public void drawSeries(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, Context context) {
        List<CandleStick> pointList = calculateCandleStickArrayForSeries(hAxis, vAxis, startIndex, endIndex);
        DrawingUtil.drawCandleStickSeries(canvas, pointList, TDAChartConfig.getUpTickColor(context),
                TDAChartConfig.getDownTickColor(context), TDAChartConfig.INSTANCE.getNeutralTickColor());
    }
}
