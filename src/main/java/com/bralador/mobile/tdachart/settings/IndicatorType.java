/*
 * Classifies an indicator as upper, lower or comparison.
 */
package com.bralador.mobile.tdachart.settings;

public enum IndicatorType {
	UPPER, LOWER, COMPARISON;

}
