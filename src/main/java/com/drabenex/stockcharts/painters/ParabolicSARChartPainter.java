/*
 * Paints Parabolic SAR as a dot of radius 1 at every mapped point, then a legend reading
 * name(step,maximum) with both numbers in the dot colour. The dots cover the whole xs array rather
 * than the engine's draw window, and ys must be at least as long as xs.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.ParabolicSARChartLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class ParabolicSARChartPainter extends ParabolicSARChartLayer {

    private int color = 0xFF55C8FF;
    private int textColor = ChartLayerManager.indicatorTextColor;
    private Paint paint = new Paint();
    
    public ParabolicSARChartPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);
    }

    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastLayer) {
        if ( xs != null && cEngine != null ) {
            paint.setColor(color);
            // The stroke width is reset each frame because drawText leaves it at 0.
            paint.setStrokeWidth(1);
            for (int i = 0; i < xs.length; i++) {
                chartCanvas.drawCircle(xs[i], ys[i], 1, paint);
            }
            drawText(chartCanvas, paint);
        }
    }
    
    /**
     * Pieces are drawn left to right from xPosition, each moved along by its measured width so the
     * colours sit side by side. The joined string given to drawRectangle matches the drawn text.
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
        
        value = String.valueOf(getStep());
        paint.setColor(color);
        canvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);

        value = ",";
        paint.setColor(textColor);
        canvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);

        value = String.valueOf(getMaximum());
        paint.setColor(color);
        canvas.drawText(value, start, baseY, paint);
        start += paint.measureText(value);
        value = ")";
        paint.setColor(textColor);
        canvas.drawText(value, start, baseY, paint);


        String completeValue = getName() + "(" + getStep() + "," +getMaximum() + ")";
        drawRectangle(completeValue, paint, canvas);
    }    
    
    /**
     * Only the field changes here; the Paint picks up the new colour at the next paintChart.
     */
    public void setColor(int color) {
        this.color = color;        
    }   
}
