/*
 * Holds a String setting, passing null where numeric parameters pass max and min bounds. The short
 * constructor uses an empty key prefix, and accept calls visitor.visit(this).
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;

public class StringChartParameter extends ChartParameter<String>{

	public StringChartParameter(Context c, int name_id, String value) {
		this(c, "", name_id, value);
	}
	
	public StringChartParameter(Context c, String prefix, int name_id, String value) {
		super(c, prefix, name_id, value, null, null);
	}
	
	@Override
	public void accept(ChartInfoVisitor visitor) {
		visitor.visit(this);
	}

}
