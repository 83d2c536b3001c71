/*
 * Reuses the full stochastic drawing unchanged and only changes its name and descriptor to
 * StochasticFast, with the K and DMA periods shown.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;

import com.drabenex.stockcharts.core.ChartEngine;

public class FastStochasticStudyPainter extends FullStochasticStudyPainter {

    public FastStochasticStudyPainter(ChartEngine cSettings, Context context) {
        super(cSettings, context);
    }

    @Override
    public String getDescriptor() {
        // The descriptor leaves out the KMA period that the inherited on-chart label still shows.
        return "StochasticFast(" + getKPeriod() + "," + getDMAPeriod() + ")";
    }

    @Override
    public String getName() {
        return "StochasticFast";
    }
}
