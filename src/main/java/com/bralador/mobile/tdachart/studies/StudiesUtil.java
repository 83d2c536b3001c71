/*
 * Static helpers that turn a list of PriceHistoryItem bars into indicator series, where each
 * output item carries the indicator value in close and takes date and dateTime from a source bar.
 * The moving averages, standard deviation and Wilder average slide a fixed window over close, so
 * their output is shorter than the input by about the window length. The fill and pad helpers add
 * NaN items so a series lines up index for index with the price list; unlike the other list
 * helpers, they modify the list passed in. getDirectionalIndicators chains getTrueRange and
 * getWildersAverageCollection, and its map feeds getDXIndicator. Results from getSDCollection
 * onward are rounded by roundToFixedDecimals.
 */
package com.bralador.mobile.tdachart.studies;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Ints;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StudiesUtil {

	public StudiesUtil() {
	}

	//return the max value from an int array
	public static int getMax(int... array) {
		// Ints.asList is backed by the given array, so the descending sort reorders the caller's
		// array in place; index 0 then holds the largest value, and at least one element is
		// required.
		List<Integer> list = com.google.common.primitives.Ints.asList(array);
		Collections.sort(list, Collections.reverseOrder());
		return list.get(0);
	}
	
	/**
	 * Simple moving average of close over a window of smaPeriod bars ending at each index from
	 * smaPeriod onward, giving size minus smaPeriod items dated like those bars; with smaPeriod 3
	 * and closes 1,2,3,4,5 the results are 3.0 (2+3+4) at index 3 and 4.0 (3+4+5) at index 4.
	 * Fewer than smaPeriod+1 bars give an empty list.
	 */
	public static List<PriceHistoryItem> calculateSMAForPeriod(
			List<PriceHistoryItem> priceArray, int smaPeriod) {
		List<PriceHistoryItem> smaArray = Lists.newArrayList();
		if (priceArray.size() <= smaPeriod) {
			return smaArray;
		}
		PriceHistoryItem priceHistoryItem;
		for (int i = smaPeriod; i < priceArray.size(); i++) {
			int pointerIndex = i;
			//Add the previous smaPeriod's worth to get the previous average
			double previousAverage = 0;
			int previousCounter = 0;
			// Walks backward from i, so the window is indices i-smaPeriod+1 through i and bar 0 is
			// never summed.
			while (previousCounter < smaPeriod) {
				previousAverage += priceArray.get(pointerIndex).close;
				previousCounter++;
				pointerIndex--;
			}
			
			priceHistoryItem = new PriceHistoryItem();
			// Rounds the mean to two decimals, e.g. 3.14159 becomes 3.14.
			priceHistoryItem.setClose(Math.round(previousAverage / smaPeriod
					* 100) / 100d);
			priceHistoryItem.setDate(priceArray.get(i).getDate());
			priceHistoryItem.setDateTime(priceArray.get(i).getDateTime());
			smaArray.add(priceHistoryItem);

		}
		return smaArray;

	}

	/**
	 * Exponential moving average seeded with the plain mean of the first emaPeriod closes; each
	 * bar from index emaPeriod applies calculateEMA to the previous value, giving size minus
	 * emaPeriod items. Period 3 (multiplier 0.5) over closes 1,2,3,4,5 seeds 2, then yields 3 at
	 * index 3 and 4 at index 4.
	 */
	public static List<PriceHistoryItem> calculateEMAForPeriod(
			List<PriceHistoryItem> priceHistoryArrayList, int emaPeriod) {
		List<PriceHistoryItem> emaPriceHistoryArrayList = Lists.newArrayList();
		if (priceHistoryArrayList.size() <= emaPeriod) {
			return emaPriceHistoryArrayList;
		}
		PriceHistoryItem priceHistoryItem;
		double sum = 0;
		for (int i = 0; i < emaPeriod; i++) {
			sum += priceHistoryArrayList.get(i).getClose();
		}

		double sma = sum / emaPeriod;
		double previousEMA = sma;
		for (int i = emaPeriod; i < priceHistoryArrayList.size(); i++) {
			double ema = calculateEMA(priceHistoryArrayList.get(i).close,
					emaPeriod, previousEMA);
			// The rounded value is what becomes previousEMA, so rounding carries into every later
			// point.
			ema = Math.round(ema * 100) / 100d;
			priceHistoryItem = new PriceHistoryItem();
			priceHistoryItem.close = ema;
			priceHistoryItem.date = priceHistoryArrayList.get(i).date;
			priceHistoryItem.dateTime = priceHistoryArrayList.get(i).dateTime;
			emaPriceHistoryArrayList.add(priceHistoryItem);
			previousEMA = ema;
		}
		return emaPriceHistoryArrayList;
	}

	/**
	 * One EMA step: the multiplier 2/(N+1) weights today's price and the remainder weights the
	 * previous EMA; N 9 gives 0.2, so price 10 over a previous EMA of 5 yields 2 + 4 = 6.
	 */
	public static double calculateEMA(double todayPrice, int emaPeriod,
			double previousEMA) {
		double multiplier = 2.0 / (1 + emaPeriod);

		double multToday = multiplier * todayPrice;
		double multLastDay = (1 - multiplier) * previousEMA;

		return (multToday + multLastDay);
	}
	
	/**
	 * Empties the given list and refills it in place with one NaN item per price bar carrying that
	 * bar's dates; the returned list is the same object as the argument.
	 */
	public static List<PriceHistoryItem> fillIndicatorArrayToMatchPriceArray(List<PriceHistoryItem> indicatorArray, List<PriceHistoryItem> priceArray){
		indicatorArray.clear();
		for (int i = 0; i < priceArray.size(); i++) {
			//For studies like EasyPeasy, this method will provide us a empty indicator array
			//that exactly matches our priceArray size, so we can then replace values in 
			//the indicator array without having the worry of an empty arra or a mix up in 
			//providing the right index to our add method.
			PriceHistoryItem priceHistoryItem = new PriceHistoryItem();
			priceHistoryItem.close = Double.NaN;
			priceHistoryItem.date = priceArray.get(i).date;
			priceHistoryItem.dateTime = priceArray.get(i).dateTime;
			indicatorArray.add(priceHistoryItem);
		}
		
		return indicatorArray;
		
	}

	/**
	 * Inserts NaN items at the front until the indicator has as many items as priceArray, dating
	 * each from the price bar at the same position; with 10 prices and 7 indicator values, 3 items
	 * go in at indexes 0 to 2. An indicator already as long or longer is left unchanged.
	 */
	public static List<PriceHistoryItem> padIndicatorArrayToMatchPriceArray(List<PriceHistoryItem> indicatorArray, List<PriceHistoryItem> priceArray){
		//We need to pad with an empty value to ensure the SMA indicator starts at same index at the underlying candles
		int pricePadCount = priceArray.size() - indicatorArray.size();
		for (int i = 0; i < pricePadCount; i++) {
			PriceHistoryItem priceHistoryItem = new PriceHistoryItem();
			priceHistoryItem.close = Double.NaN;
			priceHistoryItem.date = priceArray.get(i).date;
			priceHistoryItem.dateTime = priceArray.get(i).dateTime;
			// Inserting at i rather than 0 keeps the pads in date order ahead of the existing
			// values.
			indicatorArray.add(i, priceHistoryItem);
		}
		
		return indicatorArray;
		
	}

	/**
	 * Builds a flat line as a new list: one item per price bar with close fixed at dblVal, as the
	 * UO study does for its 30 and 70 levels.
	 */
	public static List<PriceHistoryItem> createPriceArrayWithDoubleValue(double dblVal, List<PriceHistoryItem> priceArray){

		List<PriceHistoryItem> resultList = Lists.newArrayList();
		
		for (int i = 0; i < priceArray.size(); i++) {
			PriceHistoryItem priceHistoryItem = new PriceHistoryItem();
			priceHistoryItem.close = dblVal;
			priceHistoryItem.date = priceArray.get(i).date;
			priceHistoryItem.dateTime= priceArray.get(i).dateTime;
			
			resultList.add(priceHistoryItem);
		}
		
		return resultList;
		
	}
	
	/**
	 * Population standard deviation of close over a window of period bars ending at each index
	 * from the last down to period, dividing by period rather than period-1. Items are inserted at
	 * the front, so the result is in date order with size minus period entries. Period 2 over
	 * closes 2,4,6 gives one item at index 2: mean 5, squared deltas 1 and 1, sqrt(2/2) = 1.0.
	 */
	public static List<PriceHistoryItem> getSDCollection(List<PriceHistoryItem> priceArray, int period){

		List<PriceHistoryItem> sdArray = Lists.newArrayList();
		for(int i = priceArray.size()-1; i >= period; i--){
			int offset = i;
			double sma = 0;
			//Calculate the SMA which will later be used to create our SD.
			for(int sdBAcklooker = 0; sdBAcklooker < period; sdBAcklooker++){
				sma +=priceArray.get(offset).close;
				offset--;
			}
			sma = sma/period;
			
			//Add the detla for each osmIndex less the SMA together before dividing by total counnt and square rooting
			double sdCollectionTotal = 0;
			int sdCounter = 0;
			int sdIndex = i;
			// Second pass over the same window, now that its mean is known.
			while(sdCounter < period){
				double differenceVal = priceArray.get(sdIndex).close - sma;
				double deltaSquared = Math.pow((differenceVal), 2);
				sdCollectionTotal += deltaSquared;
				sdCounter++;
				sdIndex--;
			}
			PriceHistoryItem priceHistoryItem = new PriceHistoryItem();
			priceHistoryItem.date = priceArray.get(i).date;
			priceHistoryItem.dateTime = priceArray.get(i).dateTime;
			priceHistoryItem.close = roundToFixedDecimals(Math.sqrt(sdCollectionTotal/period));
			sdArray.add(0, priceHistoryItem);
		}
		
		return sdArray;
	}

	/**
	 * For each bar after the first, upMove is previous low minus current low and downMove is
	 * current high minus previous high; only the larger is kept, and only if above zero, with the
	 * other recorded as 0, and ties leave both 0. Each move series and the true range are
	 * Wilder-averaged over period, and each directional value is a move average times 100 over the
	 * true-range average. An empty price list returns both keys with empty lists.
	 */
	public static Map<String, List<PriceHistoryItem>> getDirectionalIndicators(
			List<PriceHistoryItem> priceArray, int period) {

		List<PriceHistoryItem> negativeDI = Lists.newArrayList();
		List<PriceHistoryItem> positiveDI = Lists.newArrayList();

		List<PriceHistoryItem> plusDMCollection = Lists.newArrayList();
		List<PriceHistoryItem> minusDMCollection = Lists.newArrayList();

		PriceHistoryItem firstItem = new PriceHistoryItem();
		PriceHistoryItem secondItem = new PriceHistoryItem();
			if (priceArray.size() > 0) {
			//Add a null value for the first values of the DM Indicator arrays
			firstItem.close = 0;
			firstItem.date = priceArray.get(0).date;
			firstItem.dateTime = priceArray.get(0).dateTime;
			// The zero seeds make each move list as long as priceArray, matching getTrueRange's
			// length, so the three Wilder averages below line up index for index.
			plusDMCollection.add(firstItem);	  
			secondItem.close = 0;
			secondItem.date = priceArray.get(0).date;
			secondItem.dateTime = priceArray.get(0).dateTime;
			minusDMCollection.add(secondItem);

			for (int i = 1; i < priceArray.size(); i++) {
				PriceHistoryItem todayItem = priceArray.get(i);
				PriceHistoryItem yesterdayItem = priceArray.get(i-1);

				double upMove = yesterdayItem.low-todayItem.low;
				double downMove = todayItem.high - yesterdayItem.high;
				double positiveDM = 0;
				double negativeDM = 0;

				// Example: previous low 10 and current low 9 give upMove 1; previous high 12 and
				// current high 12.5 give downMove 0.5; upMove wins, so the plus list gets 1 and
				// the minus list gets 0.
				if (Math.max(upMove, 0) > Math.max(downMove, 0)) {
					positiveDM = upMove; 
					negativeDM = 0;
				} else if (Math.max(downMove, 0) > Math.max(upMove, 0)) {
					negativeDM = downMove;
					positiveDM = 0;
				} 

				PriceHistoryItem nDMItem = new PriceHistoryItem();
				nDMItem.close = roundToFixedDecimals(positiveDM);
				nDMItem.date = todayItem.date;
				nDMItem.dateTime = priceArray.get(0).dateTime;
				plusDMCollection.add(nDMItem);
				
				PriceHistoryItem pDMItem = new PriceHistoryItem();
				pDMItem.close = roundToFixedDecimals(negativeDM);
				pDMItem.date = todayItem.date;
				pDMItem.dateTime = priceArray.get(0).dateTime;
				minusDMCollection.add(pDMItem);
	
			}

			List<PriceHistoryItem> positiveDMAverage = getWildersAverageCollection(plusDMCollection, period);
			List<PriceHistoryItem> negativeDMAverage = getWildersAverageCollection(minusDMCollection, period);
			List<PriceHistoryItem> atrAverage = getWildersAverageCollection(getTrueRange(priceArray), period);

			// The list stored under "negativeDI" is built from plusDMCollection's average and the
			// one under "positiveDI" from minusDMCollection's; e.g. a move average of 1.5 over an
			// ATR average of 6 gives 25.
			for (int i = 0; i < atrAverage.size(); i++) {

				PriceHistoryItem tdi = new PriceHistoryItem();
				tdi.date = atrAverage.get(i).date;
				tdi.dateTime = atrAverage.get(i).dateTime;
				tdi.close = roundToFixedDecimals((positiveDMAverage.get(i).close * 100) / atrAverage.get(i).close);
				negativeDI.add(tdi);

				PriceHistoryItem pdt = new PriceHistoryItem();
				pdt.date = atrAverage.get(i).date;
				pdt.dateTime = atrAverage.get(i).dateTime;
				pdt.close = roundToFixedDecimals((negativeDMAverage.get(i).close * 100) / atrAverage.get(i).close);
				positiveDI.add(pdt);
			}

		}

		Map<String, List<PriceHistoryItem>> directionalIndicator = Maps.newHashMap();
		directionalIndicator.put("negativeDI", negativeDI);
		directionalIndicator.put("positiveDI", positiveDI);

		return directionalIndicator;
	}
	
	/**
	 * DX per bar is the absolute difference of the two directional values times 100 over their
	 * sum, e.g. 30 and 10 give 20*100/40 = 50, and a sum that is not positive yields 0. It walks
	 * positiveDI's length and reads negativeDI at the same index, so both keys must hold lists at
	 * least that long, as getDirectionalIndicators produces.
	 */
	public static List<PriceHistoryItem> getDXIndicator(Map<String, List<PriceHistoryItem>> directionalIndicator){
		List<PriceHistoryItem> positiveDI = directionalIndicator.get("positiveDI");
		List<PriceHistoryItem> negativeDI =  directionalIndicator.get("negativeDI");
		List<PriceHistoryItem> directionalIndexArray = Lists.newArrayList();
		
		for (int i = 0; i < positiveDI.size(); i++) {
			PriceHistoryItem pdItem = positiveDI.get(i);
			PriceHistoryItem ndItem = negativeDI.get(i);
			double dI;
			if(pdItem.close + ndItem.close > 0){
				dI = Math.abs(pdItem.close - ndItem.close) * 100 / (pdItem.close + ndItem.close);
			}else{
				dI = 0;
			}
			
			PriceHistoryItem dxItem = new PriceHistoryItem();
			dxItem.close = roundToFixedDecimals(dI);
			dxItem.date = positiveDI.get(i).date; 
			dxItem.dateTime = positiveDI.get(i).dateTime;
			directionalIndexArray.add(dxItem);
	}
		
	return directionalIndexArray;
	
	}
	
	/**
	 * The first item is the plain mean of the first period closes, dated at index period-1, and
	 * each later bar adds close/period to (period-1)/period of the running value. The output has
	 * size-period+1 items and is empty with fewer than period bars. Period 3 over 3,6,9,12 gives
	 * 6, then 12/3 + 6*2/3 = 8.
	 */
	public static List<PriceHistoryItem> getWildersAverageCollection(List<PriceHistoryItem> priceArray, int period) {
		/*
		 * 
		 * RMA -> Wilder's Average
		 * RMA = (Price + ((N-1)*PreviousRMA))/N
		 * 
		 */
		
		double wilderAvg = 0;
		List<PriceHistoryItem> wilderAvgCollection = Lists.newArrayList();
		
		int arraySize = priceArray.size();
		// Number of windows that fit: with 5 items and period 3, the windows start at 0, 1 and 2.
		int lastPeriodItem = arraySize - period + 1;
		
		for(int i = 0; i < lastPeriodItem; i++){
			// Only the first pass takes the plain mean; later passes update the running wilderAvg.
			if(wilderAvgCollection.size() == 0){
			
				double cumulativeClose = 0;
				for(int j = i; j < i + period; j++){
					cumulativeClose += priceArray.get(j).close;
				}
				
				PriceHistoryItem avgItem = new PriceHistoryItem();
				avgItem.date = priceArray.get((i+period)-1).date;
				avgItem.dateTime = priceArray.get((i+period)-1).dateTime;
				avgItem.close = roundToFixedDecimals(cumulativeClose/period);
				// The seed is the rounded mean, but later steps keep wilderAvg unrounded and round
				// only the stored copy.
				wilderAvg = avgItem.close;
				
				wilderAvgCollection.add(avgItem);
			}else{
				
				PriceHistoryItem avgItem = priceArray.get(i + period -1);
				wilderAvg = (avgItem.close/period)+(wilderAvg*(period - 1))/period;
				
				PriceHistoryItem newAvgItem = new PriceHistoryItem();
				newAvgItem.date = avgItem.date;
				newAvgItem.dateTime = avgItem.dateTime;
				newAvgItem.close = roundToFixedDecimals(wilderAvg);
				
				wilderAvgCollection.add(newAvgItem);
				
			}
		
		}
		
		
		return wilderAvgCollection;
	}
	

	
	/**
	 * True range per bar is the largest of high minus low, |high - previous close| and |low -
	 * previous close|, with one item per input bar. Example: previous close 10, high 12 and low 11
	 * give 1, 2 and 1, so 2.
	 */
	public static List<PriceHistoryItem> getTrueRange(List<PriceHistoryItem> priceArray ) {
		
		List<Double> trDiffCollection = Lists.newArrayList();
		List<Double> trYesterdayDiffCollectionHigh = Lists.newArrayList();
		// The zero seeds at index 0 make the first bar's range just high minus low and keep all
		// three lists indexed by i.
		trYesterdayDiffCollectionHigh.add(0,0d);
		List<Double> trYesterdayDiffCollectionLow = Lists.newArrayList();
		trYesterdayDiffCollectionLow.add(0,0d);
		List<Double> trTotalCollection = Lists.newArrayList();
		List<PriceHistoryItem> resultItemHistory = Lists.newArrayList();
		
		for(int i = 0; i < priceArray.size(); i++){
		
			//Find the max difference between high and lows for the day.
			double trDayDiff = priceArray.get(i).high - priceArray.get(i).low;
			trDiffCollection.add(trDayDiff);
			
			if(i > 0){
				double trDiffHigh = priceArray.get(i).high - priceArray.get(i-1).close;
				trYesterdayDiffCollectionHigh.add(Math.abs(trDiffHigh));
				
				double trDiffLow = priceArray.get(i).low - priceArray.get(i-1).close;
				trYesterdayDiffCollectionLow.add(Math.abs(trDiffLow));
			}
			
			
			double trMax = Math.max(trDiffCollection.get(i), Math.max(trYesterdayDiffCollectionHigh.get(i), trYesterdayDiffCollectionLow.get(i)));
			trTotalCollection.add(trMax);
			
			PriceHistoryItem pHI = new PriceHistoryItem();
			pHI.date = priceArray.get(i).date;
			pHI.dateTime = priceArray.get(i).dateTime;
			pHI.close = roundToFixedDecimals(trTotalCollection.get(i));
			resultItemHistory.add(pHI);
			
		}
		
		return resultItemHistory;
	}
	

	/**
	 * Rounds with Math.round to 4 decimals for values strictly between -1 and 1 and to 2 decimals
	 * otherwise: 0.123456 becomes 0.1235, 12.3456 becomes 12.35, and exactly 1.0 takes the
	 * two-decimal branch.
	 */
	public static double roundToFixedDecimals(double arg) {
		double roundLevelDivisor;
		double roundArg;
		if(arg > -1 && arg < 1){
			//Round to 4 decimal places
			roundLevelDivisor = 10000.0;
			roundArg = Math.round(arg*roundLevelDivisor);
		}else{
			//Round to 2 decimal places.
			roundLevelDivisor = 100.0;
			roundArg = Math.round(arg*roundLevelDivisor);
		}
		
		return roundArg/roundLevelDivisor;
	}
	
}
