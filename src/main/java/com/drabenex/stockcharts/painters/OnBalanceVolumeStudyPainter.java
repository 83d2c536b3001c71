/*
 * Paints an on-balance-volume study as one line across the engine's draw window, plus the
 * lower-pane axis when this is the last study layer and a descriptor legend. The Paint is shared
 * with the LinePainter, so its current colour is the line colour. It is switched to text settings
 * for the legend, and its colour is set back afterwards.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.OnBalanceVolumeStudyLayer;
import com.drabenex.stockcharts.ui.ChartLayerManager;

public class OnBalanceVolumeStudyPainter extends OnBalanceVolumeStudyLayer implements ILowerPainter {

    private StudyAxisPainter sap;
    private int color = 0xFFFF79FF;
    private int textColor = ChartLayerManager.indicatorTextColor;
    private Paint paint;
    private LinePainter linePainter;
    
    
    
    public OnBalanceVolumeStudyPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);
        
        sap = new StudyAxisPainter(sett);

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        
        linePainter = new LinePainter(paint);
    }

    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastStudyLayer) {
       if ( isLastStudyLayer ) {
           sap.setParams(lowerY, upperY, heightY, yDiv);
           sap.paintChart(chartCanvas);
       }
      
       int start = cEngine.startDrawIndex;
       int finish= cEngine.endDrawIndex;
       
       // The window is passed on unchecked here, so xs and ys must be non-null and hold
       // endDrawIndex entries before painting.
       linePainter.setValues(xs, ys, start, finish);
       linePainter.paintChart(chartCanvas);
       
       paint.setStrokeWidth(0);
       paint.setTextSize(textSize);
       paint.setColor(textColor);
       chartCanvas.drawText(getDescriptor(), xPosition, yPosition, paint);
       drawRectangle(getDescriptor(), paint, chartCanvas);
       
       paint.setColor(color);
    }

    @Override
    public void setAxisColor(int mainColor, int borderColor) {
        sap.setAxisColor(mainColor, borderColor);      
    }

    
    /**
     * This also updates the Paint at once, because the line colour is taken from the Paint rather
     * than read from this field at paint time.
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }
}
