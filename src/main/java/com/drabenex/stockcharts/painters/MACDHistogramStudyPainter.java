/*
 * Paints only the MACD histogram of the inherited MACD study layer: one filled bar per visible
 * index, coloured by its sign. It also paints the lower-pane axis when this is the last study
 * layer. The legend comes from MACDStudyPainter.drawText, where the overridden getName supplies
 * the label. This class keeps its own copies of the histogram colours and also forwards them to
 * the parent. Bars depend on the parent's xs, histYs and mapToYAxis and on the engine's
 * startDrawIndex and endDrawIndex window.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.drabenex.stockcharts.core.ChartEngine;

public class MACDHistogramStudyPainter extends MACDStudyPainter implements ILowerPainter {
    
    private int histogramDownColor = 0xFFFF0000;
    private int histogramUpColor = 0xFF00FF00;
    
    
    private StudyAxisPainter sap;
    
    private Paint paint;
    
    
    public MACDHistogramStudyPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);
        
        sap = new StudyAxisPainter(sett);
        
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);        
    }

    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastStudyLayer) {
        
        if ( xs != null && cEngine != null ) {
            
            if ( isLastStudyLayer ) {
                sap.setParams(lowerY, upperY, heightY, yDiv);
                sap.paintChart(chartCanvas);
            }
            
            // The window end is clamped to xs.length. With fewer than two visible indexes no bars
            // are drawn, but the legend still is.
            int lastIndex = Math.min(xs.length, cEngine.endDrawIndex);
            if ( lastIndex-cEngine.startDrawIndex > 1 ) {
            
                float deltaX = 0;
                for (int i = cEngine.startDrawIndex; i < lastIndex; i++) {
                    
                    // The spacing is the gap to the next x. The last element has no next x, so it
                    // reuses the gap from the step before.
                    if ( i != xs.length-1 ) {
                        deltaX = xs[i+1]-xs[i];
                    }
                    
                    float mXs  = xs[i];
                    float barWidth = deltaX;
                    
                    
                    // A gap of 10 px gives a bar that starts at x+1 and is 9 px wide, leaving a 1
                    // px space between bars. A gap of exactly 1 keeps the full width.
                    if ( deltaX != 1 ) {
                        mXs += deltaX * .1;
                        barWidth = (float)(deltaX * .9);
                    }
    
                    float base = 0;
                    
                    // positive bars rise above the zero line, negative bars hang below it
                    if ( histYs[i]<0) {
                        base = 0;
                        paint.setColor(this.histogramDownColor);
                    } else {
                        base = histYs[i];
                        paint.setColor(this.histogramUpColor);
                    }
                                       
                    paint.setStyle(Style.FILL);
                    // With the zero line at y=200, a value of 30 spans 170 to 200 and a value of
                    // -30 spans 200 to 230, so histYs holds pixel heights.
                    float left = mapToYAxis(0) - base;
                    float right = mapToYAxis(0) - base;
                    chartCanvas.drawRect(mXs, left, mXs+barWidth, right + Math.abs(histYs[i]), paint);
                    paint.setStyle(Style.STROKE);
                    
                }
                
                
                
            }
            drawText(chartCanvas, paint);           
        }
        
    }        

    @Override
    public String getName() {
        return "MACD Hist";
    }

    @Override
    public void setAxisColor(int mainColor, int borderColor) {
        sap.setAxisColor(mainColor, borderColor);        
    }

    @Override
    public void setHistogramColors(int downColor, int upColor) {
        super.setHistogramColors(downColor, upColor);
        histogramDownColor = downColor;
        histogramUpColor = upColor;        
    }
    
}
