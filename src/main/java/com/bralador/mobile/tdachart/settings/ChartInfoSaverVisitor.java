/*
 * A visitor that writes each parameter's current value to the default SharedPreferences under its
 * key, with one commit per parameter.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ChartInfoSaverVisitor implements ChartInfoVisitor {

	private SharedPreferences prefs;

	public ChartInfoSaverVisitor(Context c) {
		prefs = getSharedPrefs(c.getApplicationContext());
	}

	private static SharedPreferences getSharedPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void visit(BooleanChartParameter param) {
		// Each visit commits its own editor synchronously, so saving a whole ChartSettings
		// performs one blocking write per parameter.
		prefs.edit().putBoolean(param.getKey(), param.getValue()).commit();
	}

	@Override
	public void visit(FloatChartParameter param) {
		prefs.edit().putFloat(param.getKey(), param.getValue()).commit();
	}

	@Override
	public void visit(IntegerChartParameter param) {
		// putInt takes a primitive, so a parameter whose value is null would throw
		// NullPointerException while unboxing.
		prefs.edit().putInt(param.getKey(), param.getValue()).commit();
	}

	@Override
	public void visit(StringChartParameter param) {
		prefs.edit().putString(param.getKey(), param.getValue()).commit();
	}
}
