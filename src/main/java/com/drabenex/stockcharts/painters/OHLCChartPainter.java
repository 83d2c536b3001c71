/*
 * Draws OHLC bars for the engine's visible metabars. Each bar is a vertical high-to-low line with
 * an open tick on the left and a close tick on the right, in the positive colour when close is at
 * or above open and the negative colour otherwise. paintChart walks the draw window and passes
 * each bar with a non-negative start x to paintOHLC. paintOHLC maps the prices through cSpace and
 * sizes the ticks from the bar's pixel width.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.DisplayMetrics;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.layers.CandleStickChartLayer;

public class OHLCChartPainter extends CandleStickChartLayer {
    
    private int positiveColor = 0xFF00FF00;
    private int negativeColor = 0xFFFF0000;
    private DisplayMetrics dm = new DisplayMetrics();
    private Paint paint;
    
    public OHLCChartPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);
        
        dm.setToDefaults();
        
        paint = new Paint();
        paint.setColor(0xFF888888);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        
    }        

    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastLayer) {
        
        // The loop indexes metabars directly up to endDrawIndex with no clamp, so the array must
        // cover the whole window.
        int endIndex = cEngine.endDrawIndex;
        for (int i = cEngine.startDrawIndex; i < endIndex; i++) {
            MetaChartBar metaBar = cEngine.metabars[i];
            
            if (  metaBar.getStartX() >= 0 ) {
                paintOHLC(chartCanvas, metaBar);                
            }                
            
        }
    }

    
    private void paintOHLC(Canvas canvas, MetaChartBar metaBar) {
        int low = cSpace.mapToYAxis(metaBar.getLow());
        int high = cSpace.mapToYAxis(metaBar.getHigh());
        int open= cSpace.mapToYAxis(metaBar.getOpen());
        int close = cSpace.mapToYAxis(metaBar.getClose());        
        
        if ( metaBar.getLow() != Float.MAX_VALUE && metaBar.getHigh() != 0 ) {
            if ( metaBar.getStartX() < 0 && metaBar.getStartX() > -1 ) {
                metaBar.setStartX(0);                
            }
            float w = metaBar.getEndX() - metaBar.getStartX();
            float x = metaBar.getStartX();
            x += w * .5;
            // Ticks are 0.32 of the bar width. A width of 20 puts the centre at startX+10 with
            // ticks 6.4 long. A width of 4 gives 1.28, which is below 1.5, so the tick falls back
            // to 1.5 times the default display density.
            float half = (float)(w *.8)/2.5f;
            if ( half < 1.5) half = 1.5f * dm.density;
            if ( metaBar.getOpen() > metaBar.getClose()) {
                paint.setColor(negativeColor);
            } else {
                paint.setColor(positiveColor);
            }
            // vertical high-low bar, open tick on the left, close tick on the right
            canvas.drawLine(x, low, x, high, paint);
            canvas.drawLine(x - half, open, x, open, paint);
            canvas.drawLine(x + half, close, x, close, paint);
        }
    }

    public void setPositiveColor(int color) {
        positiveColor = color;
    }
    
    public void setNegativeColor(int color) {
        negativeColor = color;
    }

}
