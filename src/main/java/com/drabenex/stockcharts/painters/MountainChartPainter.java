/*
 * Draws a mountain chart: a line through the mapped points with a translucent area filled beneath
 * it down to the chart bottom. mapValues rebuilds both Paths after the parent line layer has
 * mapped the values, and paintChart only draws those stored paths. Nothing appears until mapValues
 * has run with data. The paths cover only the engine's visible window, clamped to xs.length.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.layers.LineChartLayer;

public class MountainChartPainter extends LineChartLayer {

    private int lineColor = 0xFF00FF00;
    private int fillColor = 0x7FA2E8F0;
    private Paint paint = new Paint();
    private Path surfacePath;
    private Path path;
    
    public MountainChartPainter(ChartEngine sett, Context ctx) {
        super(sett, ctx);

        paint.setAntiAlias(true);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1.5f);
    }

    
    
    
    /* (non-Javadoc)
     * @see com.drabenex.stockcharts.layers.LineChartLayer#mapValues()
     */
    @Override
    public void mapValues() {
        super.mapValues();
        
        if ( xs != null && ys != null && xs.length > 0 && ys.length>0 ) {
            path = new Path();
            surfacePath = new Path();
            
            int lastIndex = Math.min(cEngine.endDrawIndex, xs.length);
            if ( cEngine.startDrawIndex < lastIndex  ) {
                // The fill outline starts on the chart bottom under the first visible point, so
                // the area is closed against the baseline.
                surfacePath.moveTo(xs[cEngine.startDrawIndex], cSpace.getChartHeight());
                surfacePath.lineTo(xs[cEngine.startDrawIndex], ys[cEngine.startDrawIndex]);
                path.moveTo(xs[cEngine.startDrawIndex], ys[cEngine.startDrawIndex]);
            }
            
            for (int i = cEngine.startDrawIndex+1; i < lastIndex; i++) {
                path.lineTo(xs[i], ys[i]);
                surfacePath.lineTo(xs[i], ys[i]);
            }
            
            // drop the filled area back down to the chart bottom
            if  ( cEngine.startDrawIndex < lastIndex && lastIndex>0) {
                // With points (10,50), (20,40), (30,60) and a chart height of 300, the outline
                // runs (10,300), (10,50), (20,40), (30,60), (30,300) and then closes back to its
                // start.
                surfacePath.lineTo(xs[lastIndex-1], cSpace.getChartHeight());
                surfacePath.close();
            }
            
        }
    }




    @Override
    public void paintChart(Canvas chartCanvas, boolean isLastLayer) {
        
        if ( path != null ) {
            paint.setColor(lineColor);
            chartCanvas.drawPath(path, paint);
            
            // The PathShape's reference size and the drawable bounds both equal the chart size, so
            // the path is drawn at 1:1 scale in chart pixels. The fill is drawn after the line and
            // lies over it.
            ShapeDrawable shape = new ShapeDrawable(new PathShape(surfacePath, cSpace.getChartWidth(), cSpace.getChartHeight()));
            shape.setBounds(0, 0, cSpace.getChartWidth(), cSpace.getChartHeight());
            shape.getPaint().setColor(fillColor);
            
            shape.draw(chartCanvas);
        }
    }

    public void setLineColor(int color) {
        lineColor = color;
    }
   
    public void setFillColor(int color) {
        fillColor = color;
    }
}
