/*
 * Resets each of the four parameter types to its default by copying getDefaultValue into setValue,
 * one overload per type.
 */
package com.drabenex.stockcharts.core;

public class ChartDefaultLoaderVisitor implements ChartInfoVisitor {
	@Override
	public void visit(BooleanChartParameter p) {
		p.setValue(p.getDefaultValue());
	}

	@Override
	public void visit(FloatChartParameter p) {
		p.setValue(p.getDefaultValue());
	}

	@Override
	public void visit(IntegerChartParameter p) {
		p.setValue(p.getDefaultValue());
	}

	@Override
	public void visit(StringChartParameter p) {
		p.setValue(p.getDefaultValue());
	}
}
