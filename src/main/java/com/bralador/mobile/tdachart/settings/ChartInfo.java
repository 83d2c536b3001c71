/*
 * A node a ChartInfoVisitor can walk, either a single parameter or a group.
 */
package com.bralador.mobile.tdachart.settings;

public interface ChartInfo {
	public void accept(ChartInfoVisitor visitor);
}
