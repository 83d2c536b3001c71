/*
 * A generic parameter holding a current value, a default and stored bounds, with a display name
 * and a key both taken from one string resource. setValue does not check the value against max or
 * min.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;
import android.content.res.Resources;

@SuppressWarnings("rawtypes")
public abstract class ChartParameter<T> implements Cloneable, ChartInfo {

	private T defaultValue;
	private T value;
	private String name;
	private String key;
	private T max;
	private T min;

	public ChartParameter(Context c, int nameRes, T defaultValue, T max, T min) {
		this(c, "", nameRes, defaultValue, max, min);
	}

	public ChartParameter(Context c, String keyPrefix, int nameRes, T defaultValue, T max, T min) {
		Resources res = c.getResources();
		this.name = res.getString(nameRes);
		// Example: the prefix "upper.sma." and a resource entry named x give the key
		// "upper.sma.x"; the loader and saver use this key for preferences.
		this.key = keyPrefix + res.getResourceEntryName(nameRes);

		this.value = defaultValue;
		this.max = max;
		this.min = min;
		this.defaultValue = defaultValue;
	}

	public T getDefaultValue() {
		return defaultValue;
	}

	public void setToDefaultValue() {
		setValue(this.defaultValue);
	}

	public T getMax() {
		return max;
	}

	public T getMin() {
		return min;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public T getValue() {
		return value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone makes a shallow copy, so the clone shares the same value, default and bound
		// objects.
		return super.clone();
	}

}
