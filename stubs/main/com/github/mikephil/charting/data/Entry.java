/* Replacement for MPAndroidChart (not served): a chart entry, one value (y); PieEntry adds a label. */
package com.github.mikephil.charting.data;

public class Entry {
    private float y;

    public Entry(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }
}
