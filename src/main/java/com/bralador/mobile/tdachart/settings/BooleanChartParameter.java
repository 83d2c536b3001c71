/*
 * A boolean chart parameter that routes itself to the visitor's boolean overload. Its max and min
 * are fixed at true and false, and its key may carry a prefix.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;

public class BooleanChartParameter extends ChartParameter<Boolean> {
	public BooleanChartParameter(Context context, int id, Boolean defaultValue) {
		this(context, "", id, defaultValue);
	}

	public BooleanChartParameter(Context context, String keyPrefix, int id, Boolean defaultValue) {
		super(context, keyPrefix, id, defaultValue, true, false);
	}

	@Override
	public void accept(ChartInfoVisitor visitor) {
		visitor.visit(this);
	}
}
