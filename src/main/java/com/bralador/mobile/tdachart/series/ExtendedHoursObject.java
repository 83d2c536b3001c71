/*
 * Holds one RectF set at construction and returns that same reference from its getter.
 */
package com.bralador.mobile.tdachart.series;

import android.graphics.RectF;

public class ExtendedHoursObject {
    private RectF extendedHoursRect;

    public ExtendedHoursObject(RectF extendedHoursRect) {
        this.extendedHoursRect = extendedHoursRect;
    }

    public RectF getExtendedHoursRect() {
        return extendedHoursRect;
    }
}
