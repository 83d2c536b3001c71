/*
 * A double-dispatch target with one overload per concrete parameter type; groups only forward to
 * their parameters.
 */
package com.bralador.mobile.tdachart.settings;

public interface ChartInfoVisitor {
	public void visit(BooleanChartParameter param);
	public void visit(FloatChartParameter param);
	public void visit(IntegerChartParameter param);
	public void visit(StringChartParameter param);
}
