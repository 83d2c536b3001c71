package com.bralador.mobile.tdachart.studies;

import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;

import java.util.AbstractList;
import java.util.List;

/**
 * Read-only view that turns prices into percent change from a base price. Values are computed on
 * each get. The inherited set and add throw UnsupportedOperationException.
 */
public class PercentHistoryList extends AbstractList<PriceHistoryItem> {
	
	private List<PriceHistoryItem> data;
	private double basePrice;
	
	public PercentHistoryList(List<PriceHistoryItem> data) {
		this(data, Double.NaN);
	}
	
	public PercentHistoryList(List<PriceHistoryItem> data, double basePrice) {
		this.data = data;
		// The base is the first close that is neither 0 nor NaN. If there is none, it stays NaN
		// and toPercent returns values unchanged.
		if(Double.isNaN(basePrice)) {
			//try to find a non 0, non NaN price to base the calculation off of
			for(PriceHistoryItem price:this.data) {
				if(price.close != 0) {
					basePrice = price.close;
					if(!Double.isNaN(basePrice)) {
						break;
					}
				}
			}
		}
		this.basePrice = basePrice;
	}
	
	public double getBasePrice() {
		return basePrice;
	}

	/**
	 * @see java.util.AbstractList#get(int)
	 */
	@Override
	public PriceHistoryItem get(int index) {
		PriceHistoryItem price = data.get(index);
		// A new item is built on every call, so changes to a returned item never reach the backing
		// data.
		PriceHistoryItem newPrice = new PriceHistoryItem();
		newPrice.close = toPercent(price.close, basePrice);
		newPrice.open = toPercent(price.open, basePrice);
		newPrice.high = toPercent(price.high, basePrice);
		newPrice.low = toPercent(price.low, basePrice);
		newPrice.volume = price.volume;
		newPrice.date = price.date;
		newPrice.dateTime = price.dateTime;
		return newPrice;
	}

	/**
	 * @see java.util.AbstractList#size()
	 */
	@Override
	public int size() {
		return data.size();
	}
	
	/**
	 * Converts the value passed to a value based on the base value passed. This is used to convert a
	 * price to a % variance value based on a given initial price.
	 * 
	 * @param value The value to convert to a percent of the base value passed
	 * @param base The base at which to calculate the percent from. 
	 * @return The % value relative to the base passed.
	 */
	public static double toPercent(double value, double base) {
		// Example: 105 against a base of 100 gives 5.0. If either input is NaN, the value comes
		// back as is. A base of 0 passed in explicitly gives infinite or NaN results.
		return !Double.isNaN(value) && !Double.isNaN(base) ? StudiesUtil.roundToFixedDecimals((value-base)/base*100) : value;
	}

}
