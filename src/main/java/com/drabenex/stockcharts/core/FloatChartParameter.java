package com.drabenex.stockcharts.core;

import android.content.Context;

/**
 * Extends ChartParameter to create parameters from the float type.
 * @see ChartParameter
 *
 */
public class FloatChartParameter extends ChartParameter<Float> implements Cloneable {

	/**
	 * Creates a new FloatChartParameter. This uses a default prefix for the 
	 * preference file key.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 */
	public FloatChartParameter(Context context, int nameResId,
			Float defValue) {
		// Delegates through the prefixed constructor, so it also gets the default limits below.
		this(context, "", nameResId, defValue);
	}

	/**
	 * Creates a new FloatChartParameter. This uses a custom prefix for the SharedPreferences key.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param prefix The prefix to be used to construct the key for the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 */
	public FloatChartParameter(Context context, String prefix, int nameResId,
			Float defValue) {
		// Float.MIN_VALUE is the smallest positive float, not the most negative, so this default
		// minimum sits just above zero.
		this(context, prefix, nameResId, defValue, Float.MAX_VALUE, Float.MIN_VALUE);
	}

	/**
	 * Creates a new FloatChartParameter. This uses a custom prefix for the SharedPreferences key and
	 * uses a custom maximum and minimum value.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param prefix The prefix to be used to construct the key for the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 * @param maxValue Maximum value allowed.
	 * @param minValue Minimum value allowed.
	 */
	public FloatChartParameter(Context context, String prefix, int nameResId,
			Float defValue, Float maxValue, Float minValue) {
		// Limit order is maximum, then minimum; swapping them at a call site compiles silently
		// since both are Float.
		super(context, prefix, nameResId, defValue, maxValue, minValue);
	}
	
	/**
	 * Creates a new FloatChartParameter. This uses a default prefix for the 
	 * preference file key and the specified maximum and minimum value.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 * @param maxValue Maximum value allowed.
	 * @param minValue Minimum value allowed.
	 */
	public FloatChartParameter(Context context, int nameResId,
			Float defValue, Float maxValue, Float minValue) {
		// Goes to the superclass's prefixless constructor directly rather than through the
		// prefixed one above.
		super(context, nameResId, defValue, maxValue, minValue);
	}

	@Override
	public void accept(ChartInfoVisitor civ) {
		// Double dispatch: the overload for FloatChartParameter is chosen here at compile time.
		civ.visit(this);
	}

}
