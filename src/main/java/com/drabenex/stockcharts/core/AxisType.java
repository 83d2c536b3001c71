/*
 * Lists the two axis scale choices: absolute and percentage.
 */
package com.drabenex.stockcharts.core;

public enum AxisType {
	ABSOLUTE, PERCENTAGE;
}
