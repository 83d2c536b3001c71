/*
 * Chooses between a linear and a logarithmic scale.
 */
package com.drabenex.stockcharts.core;

public enum ScaleType {
	LINEAR,
	LOGARITHMIC
}
