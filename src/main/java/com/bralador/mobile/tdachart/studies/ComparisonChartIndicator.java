package com.bralador.mobile.tdachart.studies;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.google.common.collect.Lists;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.LineSeries;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;

import java.util.List;

/**
 * Line of a second symbol drawn over the main chart as percent change, bar for bar with the main
 * data. On the balance history chart the index symbols ($DJI, $COMPX, $SPX.X) get their own
 * colors.
 */
public class ComparisonChartIndicator extends ChartIndicator {

	public String symbol;
	private int lineColor;
	List<PriceHistoryItem> comparisonArray = Lists.newArrayList();

	public ComparisonChartIndicator(String symbol, boolean balanceHistory, Context context) {
		this.context = context;
		this.symbol = symbol;
		this.upperIndicator = true;
		this.name = COMPARE;
		this.lineColor = balanceHistory ? getIndexColor(symbol, context) : TDAChartConfig.getComparisionLineColor(context);
		SpannableString label = new SpannableString(symbol);
		label.setSpan(new ForegroundColorSpan(lineColor), 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		this.label = label;
	}

	private static int getIndexColor(String symbol, Context context) {
		if ("$DJI".equalsIgnoreCase(symbol)) {
			return TDAChartConfig.getDowChartColor(context);
		} else if ("$COMPX".equalsIgnoreCase(symbol)) {
			return TDAChartConfig.getNasdaqChartColor(context);
		} else if ("$SPX.X".equalsIgnoreCase(symbol)) {
			return TDAChartConfig.getSP500ChartColor(context);
		}
		return TDAChartConfig.getComparisionLineColor(context);
	}

	/**
	 * @param comparedData the compared symbol's bars
	 * @param mainData the main chart's bars, which set the length and dates of the line
	 */
	@Override
	public List<Series> addIndicator(List<PriceHistoryItem> comparedData, List<PriceHistoryItem> mainData, double basePrice) {
		super.addIndicator(comparedData, mainData, basePrice);
		seriesList.clear();
		comparisonArray = new PercentHistoryList(alignToMainData(comparedData, mainData), basePrice);
		LineSeries line = new LineSeries(comparisonArray);
		line.defaultColor = lineColor;
		line.setPriceLabelDrawn(true);
		seriesList.add(line);
		return seriesList;
	}

	/**
	 * One item per main bar carrying the close of the latest compared bar at or before that bar's
	 * time; NaN before the first compared bar. Both lists are oldest first.
	 */
	public static List<PriceHistoryItem> alignToMainData(List<PriceHistoryItem> comparedData, List<PriceHistoryItem> mainData) {
		List<PriceHistoryItem> aligned = Lists.newArrayListWithCapacity(mainData.size());
		int j = 0;
		double close = Double.NaN;
		for (PriceHistoryItem mainItem : mainData) {
			while (j < comparedData.size() && comparedData.get(j).date <= mainItem.date) {
				close = comparedData.get(j).close;
				j++;
			}
			PriceHistoryItem item = new PriceHistoryItem();
			item.close = close;
			item.open = close;
			item.high = close;
			item.low = close;
			item.date = mainItem.date;
			item.dateTime = mainItem.dateTime;
			aligned.add(item);
		}
		return aligned;
	}
}
