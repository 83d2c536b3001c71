/*
 * Loads each visited parameter's value from the application's default SharedPreferences, looked up
 * by the parameter's key and falling back to its default value when no entry exists. The value
 * type chosen by overload picks the matching typed getter, and the preferences object is fetched
 * once in the constructor and shared by every visit.
 */
package com.drabenex.stockcharts.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Loader visitor, used to load values from the SharedPreferences previously saved using ChartInfoSaverVisitor.
 *
 */
public class ChartInfoLoaderVisitor implements ChartInfoVisitor {
	private SharedPreferences sp;

	public ChartInfoLoaderVisitor(Context context) {
		sp = getSharedPrefs(context.getApplicationContext());
	}

	private static SharedPreferences getSharedPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public void visit(BooleanChartParameter  booleanParam) {
		booleanParam.setValue(sp.getBoolean(booleanParam.getKey(), booleanParam.getDefaultValue()));
	}

	@Override
	public void visit(FloatChartParameter floatParam) {
		// If the key holds a value of another type, SharedPreferences throws ClassCastException
		// here.
		floatParam.setValue(sp.getFloat(floatParam.getKey(), floatParam.getDefaultValue()));		
	}

	@Override
	public void visit(IntegerChartParameter intParam) {
		intParam.setValue(sp.getInt(intParam.getKey(), intParam.getDefaultValue()));
	}

	@Override
	public void visit(StringChartParameter stringParam) {
		stringParam.setValue(sp.getString(stringParam.getKey(), stringParam.getDefaultValue()));
		
	}

}
