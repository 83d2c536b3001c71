/*
 * An integer chart parameter whose accept routes to the visitor's Integer overload. Its
 * constructors mirror the float variant, with or without a key prefix and bounds.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;

@SuppressWarnings("rawtypes")
public class IntegerChartParameter extends ChartParameter<Integer> implements Cloneable {
	public IntegerChartParameter(Context c, int nameRes, Integer defaultValue) {
		this(c, "", nameRes, defaultValue);
	}

	public IntegerChartParameter(Context c, String keyPrefix, int nameRes, Integer defaultValue) {
		// Without explicit bounds, the range spans the whole int range, from Integer.MIN_VALUE to
		// Integer.MAX_VALUE.
		this(c, keyPrefix, nameRes, defaultValue, Integer.MAX_VALUE, Integer.MIN_VALUE);
	}

	public IntegerChartParameter(Context c, String keyPrefix, int nameRes, Integer defaultValue, Integer max, Integer min) {
		super(c, keyPrefix, nameRes, defaultValue, max, min);
	}

	public IntegerChartParameter(Context c, int nameRes, Integer defaultValue, Integer max, Integer min) {
		super(c, nameRes, defaultValue, max, min);
	}

	@Override
	public void accept(ChartInfoVisitor visitor) {
		visitor.visit(this);
	}
}
