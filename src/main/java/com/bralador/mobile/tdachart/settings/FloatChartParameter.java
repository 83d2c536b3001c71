/*
 * A float chart parameter that routes itself to the visitor's Float overload. Its constructors
 * take an optional key prefix and optional bounds.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;

@SuppressWarnings("rawtypes")
public class FloatChartParameter extends ChartParameter<Float> implements Cloneable {
	public FloatChartParameter(Context c, int nameRes, Float defaultValue) {
		this(c, "", nameRes, defaultValue);
	}

	public FloatChartParameter(Context c, String keyPrefix, int nameRes, Float defaultValue) {
		// Without explicit bounds, max is Float.MAX_VALUE and min is Float.MIN_VALUE, the smallest
		// positive float.
		this(c, keyPrefix, nameRes, defaultValue, Float.MAX_VALUE, Float.MIN_VALUE);
	}

	public FloatChartParameter(Context c, String keyPrefix, int nameRes, Float defaultValue, Float max, Float min) {
		super(c, keyPrefix, nameRes, defaultValue, max, min);
	}

	public FloatChartParameter(Context c, int nameRes, Float defaultValue, Float max, Float min) {
		super(c, nameRes, defaultValue, max, min);
	}

	@Override
	public void accept(ChartInfoVisitor visitor) {
		visitor.visit(this);
	}
}
