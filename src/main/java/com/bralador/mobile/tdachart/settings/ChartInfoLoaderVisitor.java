/*
 * A visitor that overwrites each parameter's value from the app's default SharedPreferences,
 * looked up by the parameter's key. A key that is absent yields the parameter's default value.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ChartInfoLoaderVisitor implements ChartInfoVisitor {

	private SharedPreferences prefs;

	public ChartInfoLoaderVisitor(Context c) {
		prefs = getSharedPrefs(c.getApplicationContext());
	}

	private static SharedPreferences getSharedPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void visit(BooleanChartParameter param) {
		param.setValue(prefs.getBoolean(param.getKey(), param.getDefaultValue()));
	}

	@Override
	public void visit(FloatChartParameter param) {
		param.setValue(prefs.getFloat(param.getKey(), param.getDefaultValue()));
	}

	@Override
	public void visit(IntegerChartParameter param) {
		// getInt takes a primitive default, so a parameter with a null Integer default would throw
		// NullPointerException here.
		param.setValue(prefs.getInt(param.getKey(), param.getDefaultValue()));
	}

	@Override
	public void visit(StringChartParameter param) {
		// String defaults may be null, as the comparison setting's is; an unset key then loads
		// null.
		param.setValue(prefs.getString(param.getKey(), param.getDefaultValue()));
	}
}
