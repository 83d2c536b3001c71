/*
 * A visitor that sets every parameter it reaches back to that parameter's default value.
 * ChartSettings.reset drives it across the whole settings tree before it applies its own
 * overrides.
 */
package com.bralador.mobile.tdachart.settings;

public class ChartDefaultLoaderVisitor implements ChartInfoVisitor {
	@Override
	public void visit(BooleanChartParameter param) {
		param.setValue(param.getDefaultValue());
	}

	@Override
	public void visit(FloatChartParameter param) {
		param.setValue(param.getDefaultValue());
	}

	@Override
	public void visit(IntegerChartParameter param) {
		param.setValue(param.getDefaultValue());
	}

	@Override
	public void visit(StringChartParameter param) {
		param.setValue(param.getDefaultValue());
	}
}
