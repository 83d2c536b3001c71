/*
 * Draws one line from the inherited xs and ys coordinates, then a text legend for the layer. The
 * constructor gives its single Paint to a LinePainter, so the colour set just before
 * linePainter.paintChart becomes the line colour. The same Paint is then switched to the text
 * colour, zero stroke width and textSize for the descriptor, and its colour is set back to the
 * line colour at the end.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.LinearRegressionChartLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class LinearRegressionChartPainter extends LinearRegressionChartLayer {

    private int color = 0xFF55C8FF;
    private int textColor = ChartLayerManager.indicatorTextColor;
    private Paint paint = new Paint();
    private LinePainter linePainter;
    
    public LinearRegressionChartPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);

        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setAntiAlias(true);

        linePainter = new LinePainter(paint);
    }

    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastLayer) {
        if ( xs != null && cEngine != null ) {
            paint.setColor(color);
            // The end index is passed straight from the engine, while the MACD and envelope
            // painters first clamp it to xs.length.
            linePainter.setValues(xs, ys, cEngine.startDrawIndex, cEngine.endDrawIndex);
            linePainter.paintChart(chartCanvas);
            paint.setColor(textColor);
            paint.setStrokeWidth(0);
            paint.setTextSize(textSize);
            chartCanvas.drawText(getDescriptor(), xPosition, yPosition, paint);
            drawRectangle(getDescriptor(), paint, chartCanvas);
            
            paint.setColor(color);
        }
    }


    public void setColor(int color) {
        this.color = color;
    }

}
