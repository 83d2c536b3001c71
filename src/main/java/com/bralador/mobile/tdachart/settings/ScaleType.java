/*
 * Two constants selecting a linear or logarithmic scale type.
 */
package com.bralador.mobile.tdachart.settings;

public enum ScaleType {
	LINEAR,
	LOGARITHMIC
}
