/*
 * Reuses the full stochastic painter's calculation and drawing unchanged, overriding only the name
 * and a descriptor such as "StochasticSlow(14,3)".
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;

import com.drabenex.stockcharts.core.ChartEngine;

public class SlowStochasticStudyPainter extends
		FullStochasticStudyPainter{

	public SlowStochasticStudyPainter(ChartEngine cSettings, Context context) {
		super(cSettings, context);
	}

	@Override
	public String getName() {
		return "StochasticSlow";
	}

	@Override
	public String getDescriptor() {
		return "StochasticSlow(" + getKPeriod() + "," + getDMAPeriod()
				+ ")";
	}
}
