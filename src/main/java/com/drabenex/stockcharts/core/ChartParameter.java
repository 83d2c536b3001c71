package com.drabenex.stockcharts.core;

import android.content.Context;
import android.content.res.Resources;

/**
 * One named, persisted chart setting with a default and limits. The name comes from a string
 * resource; the preference key is the prefix plus that resource's entry name.
 */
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
		this.key = keyPrefix + res.getResourceEntryName(nameRes);

		this.value = defaultValue;
		this.max = max;
		this.min = min;
		this.defaultValue = defaultValue;
	}

	public T getDefaultValue() {
		return defaultValue;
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
		return super.clone();
	}
}
