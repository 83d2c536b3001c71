/*
 * Base settings for one indicator: a display name and key read from one string resource, an active
 * flag, and a parameter array that the subclass supplies. accept visits the active flag first and
 * then each parameter. Visitors that load, save or reset values therefore cover the whole
 * indicator in one call.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;
import android.content.res.Resources;

import com.bralador.mobile.tdachart.R;

public abstract class ChartIndicatorSettings implements ChartInfo {

	private String name;
	private String key;
	protected BooleanChartParameter isActive;
	protected ChartParameter<?>[] parameters;

	public ChartIndicatorSettings(Context context, int name) {
		this(context, name, false);
	}

	public ChartIndicatorSettings(Context context, int name, boolean activeByDefault) {
		Resources res = context.getResources();
		this.name = res.getString(name);
		this.key = res.getResourceEntryName(name);
		// key must already be assigned here because getKeyPrefix reads it. isUpperIndicator is an
		// override called during construction, so it must not depend on subclass fields.
		isActive = new BooleanChartParameter(context, getKeyPrefix(), R.string.indActivePref, activeByDefault);
		// The indicator starts inactive whatever activeByDefault says; activeByDefault is only the
		// stored default that loading or resetting falls back to.
		setActive(false);
		setParameters(getDefaultChartParameters(context));
	}

	protected String getKeyPrefix() {
		// Example: an upper indicator whose key is sma gets the prefix "upper.sma.", so its active
		// flag is stored under that prefix plus the flag's resource entry name.
		return isUpperIndicator() ? "upper." + getKey() + "." : "lower." + getKey() + ".";
	}

	protected abstract ChartParameter<?>[] getDefaultChartParameters(Context c);

	public ChartParameter<?>[] getParameters() {
		return parameters;
	}

	public void setParameters(ChartParameter<?>[] parameters) {
		this.parameters = parameters;
	}

	public boolean isActive() {
		return isActive.getValue();
	}

	public void setActive(boolean active) {
		isActive.setValue(active);
	}

	public String getName() {
		return name;
	}

	public abstract boolean isUpperIndicator();

	public String getKey() {
		return key;
	}

	@Override
	public void accept(ChartInfoVisitor visitor) {
		isActive.accept(visitor);
		if (parameters != null) {
			for (ChartInfo info : parameters) {
				info.accept(visitor);
			}
		}
	}
}
