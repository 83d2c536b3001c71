/*
 * Paints a full MACD study in a lower pane: histogram bars first, then the signal and MACD lines
 * over them, then a legend whose period numbers take the line colours. All drawing goes through
 * one Paint that the LinePainter also holds, so colour, style and stroke width are set again
 * before each use. The study axis is drawn only when the caller marks this as the last study
 * layer. The histogram and lines subclasses reuse drawText and the colour setters and override
 * getName to change the label.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.MACDStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class MACDStudyPainter extends MACDStudyLayer implements ILowerPainter{    
    
    private int MACDLineColor = 0xFF2FC800;
    private int EMALineColor = 0xFFFF79FF;
    private int histogramDownColor = 0xFFFF0000;
    private int histogramUpColor = 0xFF00FF00;
    /**
     * The value is copied from ChartLayerManager when the painter is built, so a later change to
     * that field does not reach existing painters.
     */
    private int textColor = ChartLayerManager.indicatorTextColor;
    
    
    private StudyAxisPainter sap;
    
    private Paint paint;
    private LinePainter linePainter;
    
    
    public MACDStudyPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);
        
        sap = new StudyAxisPainter(sett);
        
        paint = new Paint();
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        
        linePainter = new LinePainter(paint);
        
        
    }

    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastStudyLayer) {
        
        if ( xs != null && cEngine != null ) {
            
            if ( isLastStudyLayer ) {
                sap.setParams(lowerY, upperY, heightY, yDiv);
                sap.paintChart(chartCanvas);
            }
            
            // The window end is clamped to xs.length. With fewer than two visible indexes neither
            // bars nor lines are drawn, but the legend still is.
            int lastIndex = Math.min(xs.length, cEngine.endDrawIndex);
            if ( lastIndex-cEngine.startDrawIndex > 1 ) {
            
                float deltaX = 0;
                for (int i = cEngine.startDrawIndex; i < lastIndex; i++) {
                    
                    // The last element has no successor, so its bar reuses the spacing of the step
                    // before it.
                    if ( i != xs.length-1 ) {
                        deltaX = xs[i+1]-xs[i];
                    }
                    
                    float mXs  = xs[i];
                    float barWidth = deltaX;
                    
                    
                    // Bars take 90% of the spacing and start 10% in, leaving a gap between
                    // neighbours. A spacing of 10 gives a bar from x+1 to x+10.
                    if ( barWidth != 1 ) {
                        mXs += barWidth * .1;
                        barWidth = (float)(barWidth * .9);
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
                    // The top edge is the zero line minus base, and the bottom is that plus
                    // |histYs|. With zero at y=200, a value of 30 gives 170 to 200 and a value of
                    // -30 gives 200 to 230.
                    float left = mapToYAxis(0) - base;
                    float right = mapToYAxis(0) - base;
                    chartCanvas.drawRect(mXs, left, mXs+barWidth, right + Math.abs(histYs[i]), paint);
                    // The style goes back to STROKE because the same Paint then draws the lines.
                    paint.setStyle(Style.STROKE);
                    
                }
                
                paint.setAntiAlias(true);               

                paint.setColor(EMALineColor);
                linePainter.setValues(xs, signalYs, cEngine.startDrawIndex, lastIndex);
                linePainter.paintChart(chartCanvas);
                
                paint.setColor(MACDLineColor);
                linePainter.setValues(xs, macdYs, cEngine.startDrawIndex, lastIndex);
                linePainter.paintChart(chartCanvas);                
            }
            drawText(chartCanvas, paint);           
        }
        
    }
    
    /**
     * Draws the legend piece by piece from xPosition, moving right by measureText after each piece
     * so the coloured parts sit side by side. With periods 12, 26 and 9 it reads name(12,26,9):
     * the first two numbers use the MACD line colour and the last uses the signal colour. The full
     * string is then rebuilt for drawRectangle so that it covers the same text.
     */
    protected void drawText(Canvas chartCanvas, Paint paint) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);
        
        String value;
        float start = xPosition;
        float baseY = yPosition;
        
        value = getName() + "(";
        paint.setColor(textColor);
        chartCanvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);
        
        value = String.valueOf(getLowPeriod());
        paint.setColor(MACDLineColor);
        chartCanvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);

        value = ",";
        paint.setColor(textColor);
        chartCanvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);

        value = String.valueOf(getHighPeriod());
        paint.setColor(MACDLineColor);
        chartCanvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);

        value = ",";
        paint.setColor(textColor);
        chartCanvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);
        
        value = String.valueOf(getSignalPeriod());
        paint.setColor(EMALineColor);
        chartCanvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);
        
        value = ")";
        paint.setColor(textColor);
        chartCanvas.drawText(value, start, baseY, paint);
        
        String completeValue = getName() + "(" + getLowPeriod() + "," + getHighPeriod() +
                "," + getSignalPeriod() + ")";
        drawRectangle(completeValue, paint, chartCanvas);
    }



    @Override
    public void setAxisColor(int mainColor, int borderColor) {
        sap.setAxisColor(mainColor, borderColor);      
    }
    
    /**
     * New colours take effect from the next paintChart call.
     */
    public void setLinesColors( int MACDlColor, int ElColor){
        MACDLineColor = MACDlColor;
        EMALineColor = ElColor;
    }
    
    public void setHistogramColors(int downColor, int upColor) {
        histogramDownColor = downColor;
        histogramUpColor = upColor;
    }


    
}
