/*
 * Base for lower-panel indicator settings: it only fixes isUpperIndicator to false and passes
 * construction to ChartIndicatorSettings.
 */
package com.drabenex.stockcharts.core;

import android.content.Context;

public abstract class LowerChartIndicatorSettings extends ChartIndicatorSettings
{

	public LowerChartIndicatorSettings(Context context, int nameId) 
	{
		super(context, nameId);
	}
	
	@Override
	public boolean isUpperIndicator()
	{
		return false;
	}
	
}
