/*
 * Paints a moving-average envelope as an upper and a lower line from the inherited xs, ysUpper and
 * ysLower over the engine's draw window, then a legend. Each frame the LinePainter is pointed at
 * this painter's Paint. The colour is set after setValues but before each paintChart, and that is
 * what decides each line's colour. The legend reads name(period,percent), with the period in the
 * upper line colour and the percent in the lower line colour.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.MAEnvelopeChartLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class MAEnvelopeChartPainter extends MAEnvelopeChartLayer {

    private int upperLineColor = 0xFF563FA7;     
    private int lowerLineColor = 0xFFFFFF00;
    private int textColor = ChartLayerManager.indicatorTextColor;
    private Paint paint = new Paint();
    private LinePainter linePainter;
    
    public MAEnvelopeChartPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        linePainter = new LinePainter(paint);
    }

    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastLayer) {
        if ( xs != null && cEngine != null ) {
            
            // The end is clamped to xs.length. The lines need at least two visible indexes, while
            // the legend is drawn in any case.
            int lastIndex = Math.min(xs.length, cEngine.endDrawIndex);
            if ( lastIndex-cEngine.startDrawIndex > 1 ) {

                linePainter.setPaint(paint);
                linePainter.setValues(xs, ysUpper, cEngine.startDrawIndex, lastIndex);
                paint.setColor(upperLineColor);
                linePainter.paintChart(chartCanvas);                

                linePainter.setValues(xs, ysLower, cEngine.startDrawIndex, lastIndex);
                paint.setColor(lowerLineColor);
                linePainter.paintChart(chartCanvas);                
            }
            drawText(chartCanvas,paint);                  
            
        }
    }
    /**
     * Each piece is drawn at the running x and then measured to move x along, so the coloured
     * parts sit side by side. The joined string passed to drawRectangle spans the same text.
     */
    public void drawText(Canvas canvas, Paint paint) {
        paint.setTextSize(textSize);
        paint.setStrokeWidth(0);
        
        String value;
        float start = xPosition;
        float baseY = yPosition;
        
        paint.setColor(textColor);
        value = getName() + "(";
        canvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);
        
        value = String.valueOf(getPeriod());
        paint.setColor(upperLineColor);
        canvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);

        value = ",";
        paint.setColor(textColor);
        canvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);

        value = String.valueOf(getPercent());
        paint.setColor(lowerLineColor);
        canvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);
        value = ")";
        paint.setColor(textColor);
        canvas.drawText(value, start, baseY, paint);


        String completeValue = getName() + "(" + getPeriod() + "," +getPercent() + ")";
        drawRectangle(completeValue, paint, canvas);
    }
    
    /**
     * Colours are read at paint time, so a change shows on the next frame.
     */
    public void setUpperLineColor(int color) {
        upperLineColor = color;
    }
    
    public void setLowerLineColor(int color) {
        lowerLineColor = color;
    }
}
