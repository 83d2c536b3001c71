/*
 * A chart parameter that holds a String, with no bounds, whose accept dispatches to the String
 * overload of ChartInfoVisitor.visit.
 */
package com.drabenex.stockcharts.core;

import android.content.Context;

public class StringChartParameter extends ChartParameter<String>
{
	
	public StringChartParameter(Context context, int nameId, String defaultValue) 
	{
		this(context, "", nameId, defaultValue);
	}

	public StringChartParameter(Context context, String keyPrefix, int nameId, String defaultValue) 
	{
		// Both bounds are null because a string value has no range.
		super(context, keyPrefix, nameId, defaultValue, null, null);
	}


	 /**
     * Accept a visitor
     * @param visitor Visitor
     */
    @Override
    public void accept(ChartInfoVisitor visitor)
    {
        visitor.visit(this);
    }
    


}
