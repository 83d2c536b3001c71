/*
 * Paints only the two MACD lines from the parent study layer's xs, signalYs and macdYs across the
 * engine's draw window. The signal line is drawn first and the MACD line over it. One Paint is
 * shared with the LinePainter, so each setColor just before paintChart sets that line's colour.
 * The axis is drawn only when the call is flagged as the last study layer. The legend comes from
 * MACDStudyPainter.drawText under this class's name.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.drabenex.stockcharts.core.ChartEngine;

public class MACDLinesStudyPainter extends MACDStudyPainter implements ILowerPainter {
    
    
    private int MACDLineColor = 0xFF2FC800;
    private int EMALineColor = 0xFFFF79FF;
    
    
    private StudyAxisPainter sap;
    
    private Paint paint;
    private LinePainter linePainter;
    
    
    public MACDLinesStudyPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);
        
        sap = new StudyAxisPainter(sett);
        
        paint = new Paint();
        paint.setAntiAlias(true);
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
            
            // Clamping to xs.length keeps the LinePainter window inside the arrays. At least two
            // visible indexes are needed before either line is drawn.
            int lastIndex = Math.min(xs.length, cEngine.endDrawIndex);
            if ( lastIndex-cEngine.startDrawIndex > 1 ) {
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
    


    @Override
    public String getName() {
        return "MACD Lines";
    }

    @Override
    public void setAxisColor(int mainColor, int borderColor) {
        sap.setAxisColor(mainColor, borderColor);      
    }

    @Override
    public void setLinesColors(int MACDColor, int EMAColor) {
        // The parent keeps separate private colour fields and its drawText uses them to colour the
        // legend digits, so this call keeps the legend matched to these lines.
        super.setLinesColors(MACDColor, EMAColor);
        MACDLineColor = MACDColor;
        EMALineColor = EMAColor; 
    }
}
