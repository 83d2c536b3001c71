/*
 * A base for lower-panel indicator settings that fixes isUpperIndicator to false, so keys get the
 * "lower." prefix.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;

public abstract class LowerChartIndicatorSettings extends ChartIndicatorSettings {

	public LowerChartIndicatorSettings(Context context, int name) {
		super(context, name);
	}

	@Override
	public boolean isUpperIndicator() {
		return false;
	}
}
