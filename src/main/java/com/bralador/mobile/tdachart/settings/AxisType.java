/*
 * Y-axis modes; ChartSettings stores the selected one by ordinal.
 */
package com.bralador.mobile.tdachart.settings;

public enum AxisType {
	ABSOLUTE,
	PERCENTAGE
}
