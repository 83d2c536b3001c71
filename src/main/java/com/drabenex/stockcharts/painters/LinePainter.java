/*
 * Builds a polyline from pixel arrays and draws it with a Paint that may be shared with the
 * caller. setValues builds the path once and caches the range. paintChart draws the cached path
 * only when the range has at least two points, so callers change colors between the two calls.
 */
package com.drabenex.stockcharts.painters;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class LinePainter {

    private int length;
    private int end;
    private int start;
    private Paint paint;
    private Path path;

    public LinePainter() {
        this.paint = new Paint();

        paint.setColor(0xFF55C8FF);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
    }

    /**
     * The paint is shared with the caller, who may change its color between draws and draws its
     * label with stroke width 0; paintChart sets the width back to 1.
     */
    public LinePainter(Paint p) {
        this.paint = p;
    }

    public void setValues(int[] xs, int[] ys, int start, int end) {
        // Null arrays leave the previous path and range unchanged.
        if (xs == null || ys == null) {
            return;
        }

        length = Math.min(xs.length, ys.length);
        this.start = start;
        // end is capped at the shorter array, e.g. xs of 50, ys of 40 and end 60 give 40.
        this.end = Math.min(end, length);

        // With empty arrays, no path is built, and the updated length makes paintChart skip
        // drawing.
        if (length <= 0) {
            return;
        }

        path = new Path();

        if (start < this.end) {
            path.moveTo(xs[start], ys[start]);
        }

        for (int i = start + 1; i < this.end; i++) {
            path.lineTo(xs[i], ys[i]);
        }
    }

    public void paintChart(Canvas c) {
        // A range needs two or more points, e.g. start 5 with end 7 draws and start 5 with end 6
        // does not. Before any setValues call all three fields are 0, so nothing is drawn.
        if (Math.min(length, end) - start > 1) {
            paint.setStrokeWidth(1);
            c.drawPath(path, paint);
        }
    }

    public void setPaint(final Paint paint) {
        this.paint = paint;
    }
}
