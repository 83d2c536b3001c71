/*
 * Base settings for a chart indicator. The constructor reads the display name and resource key
 * from the title string resource, builds an active flag and takes the parameter array from the
 * subclass. accept passes a visitor first to the flag, then to every parameter in order.
 */
package com.drabenex.stockcharts.core;

import android.content.Context;
import android.content.res.Resources;

import com.drabenex.android.stockcharts.R;

public abstract class ChartIndicatorSettings implements ChartInfo {
	private String name;
	protected ChartParameter<?>[] parameters;
	protected BooleanChartParameter isActive;
	private String key;

	public ChartIndicatorSettings(Context c, int titleKey) {
		this(c, titleKey, false);
	}

	public ChartIndicatorSettings(Context c, int titleKey, boolean isActive) {
		Resources r = c.getResources();
		this.name = r.getString(titleKey);
		this.key = r.getResourceEntryName(titleKey);
		
		// getKeyPrefix calls the abstract isUpperIndicator and getKey during construction, so key
		// must already be assigned and subclasses must not rely on their own fields there.
		this.isActive = new BooleanChartParameter(c, getKeyPrefix(), R.string.indActivePref, isActive);
		setActive(false);
		setParameters(getDefaultChartParameters(c));
	}
	
	protected String getKeyPrefix() {
		// For key k, the prefix is upper.k. or lower.k., so the same indicator key stores separate
		// values in each position.
		return isUpperIndicator() ? "upper."+getKey()+"." : "lower."+getKey()+".";
	}
	
	public ChartParameter<?>[] getParameters() {
		return parameters;
	}

	public void setParameters(ChartParameter<?>[] parameters) {
		this.parameters = parameters;
	}

	public boolean isActive() {
		return isActive.getValue();
	}

	public void setActive(boolean isActive) {
		this.isActive.setValue(isActive);
	}
	
	public abstract boolean isUpperIndicator();
	
	/**
	 * Construye la lista de parametros predeterminadas
	 */
	protected abstract ChartParameter<?>[] getDefaultChartParameters(Context c);
	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	@Override
	public void accept(ChartInfoVisitor visitor) {
		isActive.accept(visitor);
		// The parameter array can be null if a subclass returns null or setParameters(null) is
		// called, so only the flag is visited then.
		if(parameters!=null) {
			for(ChartParameter<?> cp : parameters) {
				cp.accept(visitor);
			}
		}
	}
}
