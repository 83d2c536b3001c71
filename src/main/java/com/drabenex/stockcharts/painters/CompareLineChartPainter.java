/*
 * Draws a comparison series as a grey line by reusing LineChartPainter. It swaps in the engine's
 * compareMetabars wherever the base layer reads bars through getMetaBars.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;

import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.MetaChartBar;

public class CompareLineChartPainter extends LineChartPainter {

    public CompareLineChartPainter(ChartEngine cSettings, Context context) {
        super(cSettings, context);
        this.setLineColor(0xFF888888);
    }

    @Override
    public MetaChartBar[] getMetaBars() {
        return cEngine.compareMetabars;
    }
}
