package com.drabenex.stockcharts.core;

import android.content.Context;

/**
 * Extends ChartParameter to create parameters from the integer type.
 * @see ChartParameter
 *
 */
public class IntegerChartParameter extends ChartParameter<Integer> implements Cloneable {

	/**
	 * Creates a new IntegerChartParameter. This uses a default prefix for the 
	 * preference file key.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 */
	public IntegerChartParameter(Context context, int nameResId,
			Integer defValue) {
		// Delegates through the prefixed constructor, so it also gets the full int range as
		// limits.
		this(context, "", nameResId, defValue);
	}
	
	/**
	 * Creates a new IntegerChartParameter. This uses a custom prefix for the SharedPreferences key.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param prefix The prefix to be used to construct the key for the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 */
	public IntegerChartParameter(Context context, String prefix, int nameResId,
			Integer defValue) {
		// Unlike the float version, Integer.MIN_VALUE is the most negative int, so by default no
		// int value lies outside the limits.
		this(context, prefix, nameResId, defValue, Integer.MAX_VALUE, Integer.MIN_VALUE);
	}
	
	/**
	 * Creates a new IntegerChartParameter. This uses a custom prefix for the SharedPreferences key and
	 * uses a custom maximum and minimum value.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param prefix The prefix to be used to construct the key for the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 * @param maxValue Maximum value allowed.
	 * @param minValue Minimum value allowed.
	 */
	public IntegerChartParameter(Context context, String prefix, int nameResId,
			Integer defValue, Integer maxValue, Integer minValue) {
		// Maximum precedes minimum: ChartSettings passes frequency limits such as 30 then 1 for a
		// range of 1 to 30.
		super(context, prefix, nameResId, defValue, maxValue, minValue);
	}
	
	/**
	 * Creates a new IntegerChartParameter. This uses a default prefix for the 
	 * preference file key and the specified maximum and minimum value.
	 * @param context The context used to load key strings and save settings in the SharedPreferences.
	 * @param nameResId The resource id to look up in the context. This is the name of the preference.
	 * @param defValue The default value to use in this ChartSettings.
	 * @param maxValue Maximum value allowed.
	 * @param minValue Minimum value allowed.
	 */
	public IntegerChartParameter(Context context, int nameResId,
			Integer defValue, Integer maxValue, Integer minValue) {
		// Goes to the superclass's prefixless constructor directly rather than through the
		// prefixed one above.
		super(context, nameResId, defValue, maxValue, minValue);
	}

	@Override
	public void accept(ChartInfoVisitor civ) {
		// Double dispatch resolves to visit(IntegerChartParameter), so loading and saving use
		// getInt and putInt.
		civ.visit(this); 		
	}

}
