/*
 * Holds the two end points of a line segment, a label string and the rectangle given for that
 * label. All four are set in the constructor, there are no setters, and the empty label default is
 * always overwritten.
 */
package com.bralador.mobile.tdachart.series;

import android.graphics.PointF;
import android.graphics.RectF;

public class LineObject {
    private PointF startPoint;
    private PointF endPoint;
    private String labelText = "";
    private RectF labelRect;

    public LineObject(PointF startPoint, PointF endPoint, String labelText, RectF bounds) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.labelText = labelText;
        labelRect = bounds;
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    public String getLabelText() {
        return labelText;
    }

    public RectF getLabelRect() {
        return labelRect;
    }
}
