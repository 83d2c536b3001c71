package com.drabenex.stockcharts.core;

/**
 * Generic interface that all chart layers must follow to be used by the ChartView.
 *
 */
public interface IChartLayer {
	/**
	 * Returns the unique descriptor for this chart layer. This is used to identify
	 * the chart layer in all of the application.
	 * @return The unique descriptor for this chart layer.
	 */
	public String getDescriptor();
	/**
	 * Used to modify the parameters of the current chart layer.
	 * @param params The list of parameters that will be set in this computation.
	 */
	public void setParams(int[] params);
	/**
	 * Returns an array of string to describe this chart layer. While not limited, this should
	 * contain a reference to the parameters used within the calculations used to create the
	 * chart layer.
	 * @return The list of parameters or an empty array if this chart layer has not parameters.
	 */
	public String[] getParams();
	/**
	 * Sets up this chart layer accord to the default specified value.
	 */
	public void setDefaultParams();

	/**
	 * Sets up the proper value and enables or disables the calculations based on the specified value.
	 * @param active Whether to enable this chart layer.
	 */
	public void setActive(boolean active);
	/**
	 * Determines whether this chart layer is active for calculations.
	 * @return true if this chart layer should be included in calculations. False otherwise.
	 */
	public boolean isActive();
	
	/**
	 * Executes the necessary calculations to convert the data contained in the current chart into
	 * a display format specific to this chart layer.
	 */
	public void performCalculations();

	/**
	 * Maps the values used on this chart layer for display.
	 */
	public void mapValues();
	/**
	 * Checks the limits on this chart layer's parameters to update the current definitions.
	 */
	public void checkLimits();
}
