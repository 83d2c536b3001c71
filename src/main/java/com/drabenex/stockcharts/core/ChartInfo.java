/*
 * Contract for chart settings items that take a ChartInfoVisitor.
 */
package com.drabenex.stockcharts.core;

public interface ChartInfo {
	public void accept(ChartInfoVisitor visitor);
}
