/*
 * A Boolean chart parameter whose accept sends visitors to their Boolean overload; the shorter
 * constructor uses an empty key prefix.
 */
package com.drabenex.stockcharts.core;

import android.content.Context;

public class BooleanChartParameter extends ChartParameter<Boolean> {

	public BooleanChartParameter(Context c, int titleKey, Boolean defValue) {
		this(c, "", titleKey, defValue);
	}
	
	public BooleanChartParameter(Context c,String prefix, int titleKey, Boolean defValue) {
		super(c,prefix, titleKey, defValue, true, false);
	}
	
	@Override
	public void accept(ChartInfoVisitor visitor) {
		visitor.visit(this);
	}

}
