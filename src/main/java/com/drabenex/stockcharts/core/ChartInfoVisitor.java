package com.drabenex.stockcharts.core;

/**
 * Implements Visitor pattern to be able to have different processes to be performed on parameters.
 * The users of this interface will call the appropriate method according to the type of the parameter 
 * being visited.
 *
 */
public interface ChartInfoVisitor {
	/**
	 * One overload per parameter type; each parameter's accept picks the overload matching its own
	 * class.
	 */
	public void visit(BooleanChartParameter booleanParam);
	public void visit(FloatChartParameter floatParam);
	public void visit(IntegerChartParameter intParam);
	public void visit(StringChartParameter stringParam);
}
