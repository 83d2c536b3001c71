package com.drabenex.stockcharts.core;

import android.util.FloatMath;

import com.drabenex.stockcharts.util.MathUtil;

/**
 * Contains the multiple sub chart regions visible on screen where each display independent information. Example:
 * The top chart that displays stock prices and indicators, each of the studies to be displaying below this top
 * chart, the time difference between chart events... etc.
 *
 */
public class ChartSpace {
	public float heightY;
	public float upperY;
	public float lowerY;
	public int numberOfHLines;
	public float xDiv;
	public int xsize;
	public int secondsTotal;
	public int periodSeconds;
	/**
	 * 1 means no zoom; setZoom keeps it between 1 and 64, and scroll survives only above 1.
	 */
	public float zoomX = 1;
	public int scrollX;
	public int sideOffset;
	
	// Percentage values
	public float pUpperY;
	public float pLowerY;
	public float pHeightY;
	public float pxDiv;
	
	/**
	 * The height of the top chart.
	 */
	private int chartHeight;	
	/**
	 * If there are studies in the chart, the study height is essentially the amount of space
	 * left for each study under the top chart.
	 */
	private int studyHeight;
	/**
	 * The amount of studies that are used during calculations.
	 */
	private int amountStudies;
	/**
	 * The current reference y value, this can be used when doing Percentage calculations.
	 */
	private float referenceY;
	/**
	 * The reference height in pixels corresponding to the current reference value in y.
	 */
	private int referenceHeight;
	/**
	 * The percentage used between top chart and studies. Studies will take this percentage
	 * of the height each, the remaining space will be given to the top chart.
	 */
	private float STUDY_SIZE_PERC = 0.2f;
	private AxisType axisType = AxisType.ABSOLUTE;
	private ScaleType scaleType = ScaleType.LINEAR;

	/**
	 * Used to provide space for the y labels.
	 */
	private int verticalOffset;
	private int chartWidth;
	private int zWidth;
		
	public ChartSpace(int vertical, int horizontal) {
		verticalOffset = vertical;
		sideOffset = horizontal;
	}
			
	protected boolean isInZoom(int xval) {
		return xval >= scrollX 
			&& xval < scrollX + getRealChartWidth();
	}
		
	private void setTopChartHeight(int size) {
		chartHeight = size - verticalOffset;		
	}
		
	private void setStudyHeight(int size) {
		studyHeight = size;
	}
	
	public int getStudyHeight() {
		return studyHeight;
	}
	
	public int getFullStudyHeight() {
		return studyHeight * amountStudies;
	}
	
	public int getRealChartHeight() {
		return chartHeight + studyHeight * amountStudies;
	}
	
	public int getChartHeight() {
		return chartHeight;
	}
	
	public void setRealChartHeight(int height) {
		// amountStudies must be set before this call. Example: height 1000, two studies: each
		// study 200, top chart 600 minus verticalOffset.
		if(amountStudies > 0) {
			setStudyHeight((int)(height*STUDY_SIZE_PERC));
			setTopChartHeight((int)(height * (1-STUDY_SIZE_PERC*amountStudies)));
		}
		else {
			setTopChartHeight(height);
			setStudyHeight(0);
		}		
	}
	
	public void setRealChartWidth(int size) {
		chartWidth = size - sideOffset;
		// chartWidth is the visible width, zWidth the zoomed content width. Example: size 500,
		// offset 20, zoom 2 gives 480 and 980.
		zWidth = (int)(size*zoomX) - sideOffset;
	}
		
	public void setZoom(float scale) {
		// No zoom out allowed
		if(scale < 1)
			scale = 1;
		// This shouldn't be allowed either
		if(scale > 64)
			scale = 64;
		zoomX = scale;		
		// chartWidth + sideOffset restores the size given to setRealChartWidth, so repeated zooms
		// do not compound.
		zWidth = (int)((chartWidth+sideOffset)*zoomX) - sideOffset;
		if(scale == 1)
			scrollX = 0;
	}
	
	public void setOffsets(int x) {
		scrollX = x;
		if(zoomX == 1)
			scrollX = 0;
	}
	
	public int getYValue(float val) {
		int yval = 0;
		if (scaleType == ScaleType.LOGARITHMIC) {
			// Returns a height, not a screen position: neither branch subtracts the lower limit.
			yval = (int) (log10NoZero(val) / logHeightY * getChartHeight());
		} else {
			yval = (int) (val / heightY * getChartHeight());
		}
		return yval;
	}

	public int mapToYAxis(float val) {
		return mapToYAxis(val, true);
	}
	
	public int mapToYAxis(float val, boolean checkLog) {
		int newy;
		if (scaleType == ScaleType.LOGARITHMIC && checkLog) {
			// Zero has no logarithm, so it is pinned to the bottom edge.
			if (val == 0) {
				// Place it at the bottom 
				newy = getChartHeight();
			} else {
				newy = (int) (getChartHeight() - (log10NoZero(val) - logLowerY) / logHeightY * getChartHeight());
			}
		} else {
			// Screen y grows downward: lowerY maps to the chart height, upperY to 0. Example:
			// lowerY 10, heightY 20, height 200, value 20 gives 100.
			newy = (int) (getChartHeight() - ((val - lowerY) / heightY * getChartHeight()));
		}
		
		return newy;
	}
	
	public int mapYtoValue(float v) {
		// Inverse of the linear mapping only, truncated to int; the log scale is ignored.
		return (int) ((getChartHeight() - v) * heightY / getChartHeight() + lowerY);		
	}
	
	public int getRealChartWidth() {
		return chartWidth;
	}
	
	public int getChartWidth() {
		return zWidth;
	}
	
	public void setVerticalOffset(int newOffset) {
		verticalOffset = newOffset;
	}
	
	private float logLowerY;
	private float logHeightY;
	
	private float log10NoZero(float val) {
		// Zero becomes 0.0001 instead of a logarithm; negative input gives NaN from Math.log.
		return val == 0 ? 0.0001f : (float) (Math.log(val) / Math.log(10));
	}
	
	/**
	 * Returns the width in pixels that a period takes on this chart.
	 * @return The width in pixels of a period.
	 */
	public int getPeriodWidth() {
		return mapToXAxis(periodSeconds);
	}
		
	/**
	 * Maps the seconds specified in pixels on the x axis.
	 * @param seconds The amount of seconds to be mapped.
	 * @return The amount of pixels that the seconds would take on the x axis.
	 */
	protected int mapToXAxis(long seconds) {
		// Example: 3600 of 7200 seconds on 980 zoomed pixels gives 490. secondsTotal 0 yields 0 or
		// Integer.MAX_VALUE.
		return (int)(seconds / (float) secondsTotal * getChartWidth());
	}
	
	/**
	 * Updates the limits according to new data entering or dates being modified or added.
	 */
	public void updateLimits() {
		// Aims at about ten grid lines before snapping. For xDiv 5 and data 12 to 47: seven lines,
		// lowerY 10, upperY 45 raised to 50, heightY 40.
		numberOfHLines = 10;
		xDiv = MathUtil.roundUp((upperY - lowerY) / numberOfHLines);
		
		// A flat range gives no usable step; 1 keeps the division below finite.
		if(upperY == lowerY)
			xDiv = 1;
		
		numberOfHLines = Math.max(1, (int)FloatMath.ceil((upperY - lowerY) / xDiv));

		// Assume margin between 5 and 10.
		if(numberOfHLines < 5) {
			// Halving the step keeps roughly five to ten lines, e.g. 3 lines of 4 become 6 of 2.
			numberOfHLines *= 2;
			xDiv /= 2;
		}
		
		float oldLowerY = lowerY;
		lowerY = xDiv * FloatMath.floor(lowerY / xDiv);

		float oldUpper = upperY;
		upperY = lowerY + numberOfHLines * xDiv;
		// Snapping lowerY down can leave the top under the real maximum; one more step covers it.
		if(upperY < oldUpper)
			upperY += xDiv;

		heightY = upperY - lowerY;

		
		if(axisType == AxisType.PERCENTAGE) {
			numberOfHLines = 8;

			// Do over the simple values of lowerY/upperY
			float pdiv = (upperY - lowerY) / numberOfHLines / referenceY;
			pxDiv = MathUtil.exactRoundUp(pdiv);
			if(pxDiv < 0.001)
				pxDiv = 0.001f;
			numberOfHLines = (int)FloatMath.ceil((upperY - lowerY) / (pxDiv * referenceY));
			
			pLowerY = (int)(lowerY / referenceY / pxDiv) * pxDiv;
			pUpperY = pLowerY + numberOfHLines * pxDiv;
			pHeightY = pUpperY-pLowerY;
		}
		
		// Value must not be 0 in divisions or other calculations used later on
		if(lowerY == 0)
		{
			// Replaces a zero bottom with a nonzero value stepped down in tenths of xDiv. Example:
			// xDiv 5, old minimum 2: steps from 4.5 down to 2.0.
			float tenthDiv = xDiv / 10;
			float tmpY = xDiv-tenthDiv;
			while(tmpY > oldLowerY)
			{
				tmpY -= tenthDiv;
			}
			if(tmpY == 0)
				tmpY = 0.0001f;
			
			lowerY = tmpY;
			heightY = upperY - lowerY;
		}
		
		// Cached for the log-scale mappings; they stay stale until this runs after the limits
		// change.
		logLowerY = log10NoZero(lowerY);
		float logUpperY = log10NoZero(upperY);
		logHeightY = logUpperY - logLowerY;
	}
	
	public void resetLimits() {
		upperY = -Float.MAX_VALUE;		
		lowerY = Float.MAX_VALUE;		
	}
	
	public void checkLimits(float value) {
		// Placeholder values are skipped so they never widen the range.
		if(value == Float.MAX_VALUE || value == Float.MIN_VALUE)
			return;
		if(value < lowerY)
			lowerY = value;
		if(value > upperY)
			upperY = value;
	}
	
	/**
	 * Set the percentage values for this chart.
	 * @param perc Division value as a percentage.
	 * @param plower Lower percentage value.
	 * @param pupper Upper percentage value.
	 */
	public void setManualPercentValues(float perc, float plower, float pupper) {
		pxDiv = perc;
		pLowerY = plower;
		pUpperY = pupper;
		pHeightY = pUpperY-pLowerY;
		// Truncated line count. Example: perc 0.5, plower 1, pupper 3 gives 4 lines and lowerY
		// equal to referenceY.
		numberOfHLines = (int)((pupper - plower) / perc);
		lowerY = referenceY * plower;
		upperY = referenceY * pupper;
		heightY = upperY - lowerY;
	}

	/**
	 * Sets the total number of seconds that this chart is handling to determine its size.
	 * @param size The amount of seconds included in this chart.
	 */
	public void setSecondsTotal(int size) {
		secondsTotal = size;
		setPeriodSeconds(periodSeconds);
	}
	
	/**
	 * Sets the current value that would be the reference used for percentages on this chart.
	 * @param refy The new reference used for percentages.
	 */
	public void setReferenceY(float refy) {
		referenceY = refy;
		// The result depends on the current limits and chart height, so call this after
		// updateLimits and setRealChartHeight.
		updateReferenceHeight();
	}
	
	/**
	 * Returns the current value used as reference.
	 * @return The current reference y.
	 */
	public float getReferenceY() {
		return referenceY;
	}
	
	/**
	 * Sets the amount of seconds that this chart covers in a single period. For example, if a day has
	 * 6.5 hours that should be mapped to this chart width, the period should be set to 6.5 hours
	 * in seconds.
	 * @param size Amount of seconds for each period.
	 */
	public void setPeriodSeconds(int size) {
		periodSeconds = size;
		xsize = mapToXAxis(periodSeconds);
	}
	
	/**
	 * Sets the amount of studies that will be used when drawing this chart.
	 * @param amountStudies The amount of studies under the top chart.
	 */
	public void setAmountStudies(int amountStudies) {
		// Takes effect on the next setRealChartHeight.
		this.amountStudies = amountStudies;
	}
	
	/**
	 * Returns the flag to determine whether to use a logarithmic scale or not.
	 * @return Whether this chart will use a logarithmic scale or not.
	 */
	public boolean getUseLogarithmic() {
		return scaleType == ScaleType.LOGARITHMIC;
	}
		
	/**
	 * Sets the type of axis to be used during calculations like y axis mapping.
	 * @param axis The AxisType to use.
	 */
	public void setAxisType(AxisType axis) {
		this.axisType = axis;
	}
	
	/**
	 * Returns the type of axis used for calculations within this chart.
	 * @return The AxisType currently used.
	 */
	public AxisType getAxisType() {
		return axisType;
	}
	
	public ScaleType getScaleType() {
		return scaleType;
	}
	
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
	}
	
	/**
	 * Returns the height in pixels that the current reference value has.
	 * @return The height in pixels for the current reference value.
	 */
	public int getReferenceHeight() {
		return referenceHeight;
	}

	/**
	 * Updates the current reference value height in pixels relative to the top chart.
	 */
	public void updateReferenceHeight() {
		this.referenceHeight = mapToYAxis(referenceY);
	}
}
