/*
 * Settings base for indicators with one integer period parameter. getDefaultChartParameters builds
 * that parameter from the default given to the constructor, under the settings' key prefix.
 * getPeriod reads it back from parameters[0].
 */
package com.drabenex.stockcharts.core;

import android.content.Context;

import com.drabenex.android.stockcharts.R;

public abstract class PeriodChartIndicatorSettings extends ChartIndicatorSettings
{
	private Integer defaultValue = 0;
	
    public PeriodChartIndicatorSettings(Context context, int nameId, Integer defaultValue) 
    {
        super(context, nameId);
        this.defaultValue = defaultValue;
    }
    
    
    public Integer getPeriod()
    {
    	return ((IntegerChartParameter) parameters[0]).getValue();
    }


	@Override
	protected ChartParameter<?>[] getDefaultChartParameters(Context context) 
	{
		ChartParameter<?>[] result = new ChartParameter<?>[1];
		result[0] = new IntegerChartParameter(context, getKeyPrefix(), R.string.periodParam, defaultValue, Integer.MAX_VALUE, 1);
		return result;
	}

	
}
