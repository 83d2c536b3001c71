package com.drabenex.stockcharts.core;

/**
 * One price bar as the engine reads it: OHLC and volume, the time of day in seconds after
 * midnight, the calendar day (days since the epoch), the sequential trading day and whether the
 * bar had trades. New bars are filler bars (no activity) until given prices.
 */
public class ChartBar {

	private float open;
	private float high;
	private float low;
	private float close;
	private long volume;
	private long time;
	private int realDay;
	private int secuentialDay;
	private BarType type = BarType.BAR_NOACTIVITY;

	public float getOpen() {
		return open;
	}

	public void setOpen(float open) {
		this.open = open;
	}

	public float getHigh() {
		return high;
	}

	public void setHigh(float high) {
		this.high = high;
	}

	public float getLow() {
		return low;
	}

	public void setLow(float low) {
		this.low = low;
	}

	public float getClose() {
		return close;
	}

	public void setClose(float close) {
		this.close = close;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getRealDay() {
		return realDay;
	}

	public void setRealDay(int realDay) {
		this.realDay = realDay;
	}

	public int getSecuentialDay() {
		return secuentialDay;
	}

	public void setSecuentialDay(int secuentialDay) {
		this.secuentialDay = secuentialDay;
	}

	public BarType getType() {
		return type;
	}

	public void setType(BarType type) {
		this.type = type;
	}
}
