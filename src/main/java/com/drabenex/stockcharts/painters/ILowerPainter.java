/*
 * A lower-pane study painter that accepts the colors for its axis.
 */
package com.drabenex.stockcharts.painters;

public interface ILowerPainter {

    public void setAxisColor(int firstLineColor, int color);
}
