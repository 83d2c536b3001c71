/*
 * Draws a window of items as open-high-low-close bars. Series builds the CandleStick list,
 * skipping items with any NaN position, and DrawingUtil draws it with the tick colors from the
 * chart config. There is no range override, so the base high/low range applies.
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

public class OHLCSeries extends Series {
    public OHLCSeries(List<PriceHistoryItem> seriesData) {
        super(seriesData);
    }

    @Override
    public void drawSeries(Canvas canvas, HAxis hAxis, VAxis vAxis, int startIndex, int endIndex, Context context) {
        List<CandleStick> candleStickList = calculateCandleStickArrayForSeries(hAxis, vAxis, startIndex, endIndex);
        DrawingUtil.drawOHLCSeries(canvas, candleStickList, TDAChartConfig.getUpTickColor(context), TDAChartConfig.getDownTickColor(context),
                TDAChartConfig.INSTANCE.getNeutralTickColor());
    }
}
