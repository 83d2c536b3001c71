package com.drabenex.stockcharts.core;

/**
 * A plotted bar: one or more source bars merged by the engine, with its horizontal extent in
 * pixels and the number of source bars merged (amount).
 */
public class MetaChartBar extends ChartBar {

	private int startX;
	private int endX;
	private int amount;

	public int getStartX() {
		return startX;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public int getEndX() {
		return endX;
	}

	public void setEndX(int endX) {
		this.endX = endX;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}
}
