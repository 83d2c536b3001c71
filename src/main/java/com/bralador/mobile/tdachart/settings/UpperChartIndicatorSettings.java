/*
 * Base for indicator settings whose isUpperIndicator() returns true. Indicators such as
 * BollingerBandIndicator copy that value into their upperIndicator flag.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;

public abstract class UpperChartIndicatorSettings extends ChartIndicatorSettings{

	public UpperChartIndicatorSettings(Context context, int name_id) {
		super(context, name_id);
	}
	
	public UpperChartIndicatorSettings(Context context, int name_id, boolean enabled) {
		super(context, name_id, enabled);
	}
	
	@Override
	public boolean isUpperIndicator(){
		return true;
	}
}
