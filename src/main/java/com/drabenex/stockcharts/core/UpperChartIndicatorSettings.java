/*
 * Base for upper-panel indicator settings: isUpperIndicator is fixed to true, and a second
 * constructor forwards an initial active flag.
 */
package com.drabenex.stockcharts.core;

import android.content.Context;

public abstract class UpperChartIndicatorSettings extends ChartIndicatorSettings
{

	public UpperChartIndicatorSettings(Context context, int nameId) 
	{
		super(context, nameId);
	}
	
	public UpperChartIndicatorSettings(Context context, int nameId, boolean isActive) 
	{
		super(context, nameId, isActive);
	}
	
	@Override
	public boolean isUpperIndicator()
	{
		return true;
	}

}
