/*
 * Stores each visited parameter's current value in the default SharedPreferences under its key,
 * which the loader visitor reads back with the same keys. Every visit opens its own editor and
 * commits synchronously, so a full settings save writes once per parameter.
 */
package com.drabenex.stockcharts.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Implements a visitor that will store in the specified context all the visited parameters with their
 * respective values.
 *
 */
public class ChartInfoSaverVisitor implements ChartInfoVisitor {
	private SharedPreferences sp;
	
	public ChartInfoSaverVisitor(Context context) {
		sp = getSharedPrefs(context.getApplicationContext());
	}

	private static SharedPreferences getSharedPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	@Override
	public void visit(BooleanChartParameter booleanParam) {
		sp.edit().putBoolean(booleanParam.getKey(), booleanParam.getValue()).commit();
	}

	@Override
	public void visit(FloatChartParameter floatParam) {
		sp.edit().putFloat(floatParam.getKey(), floatParam.getValue()).commit();
	}

	@Override
	public void visit(IntegerChartParameter intParam) {
		sp.edit().putInt(intParam.getKey(), intParam.getValue()).commit();
	}

	@Override
	public void visit(StringChartParameter stringParam) {
		// A null value removes the key, so the next load returns the default.
		sp.edit().putString(stringParam.getKey(), stringParam.getValue()).commit();
	}

}
