/*
 * Fetches and caches price bars for one main chart symbol and one comparison symbol.
 * getPriceHistoryBars turns a range and frequency into request parameters and answers from the
 * matching cache when it can. Otherwise it starts a PriceHistoryTask and returns null; the task
 * later fills that cache and posts a ChartDataEvent or OneDayChartDataEvent through Base.
 * Switching either symbol cancels its pending task and empties its cache, and non-minute requests
 * drop all minute-frequency entries. getPriceHistoryBarsForIndicator only reads the caches, so it
 * finds bars only after a matching getPriceHistoryBars fetch has completed.
 */
package com.bralador.mobile.tdachart.priceHistory;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.Base;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.ApiFactory;
import com.bralador.mobile.api.model.PriceHistoryDO;
import com.bralador.mobile.model.AsyncTask;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdachart.event.ChartDataEvent;
import com.bralador.mobile.tdachart.event.OneDayChartDataEvent;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;
import com.bralador.mobile.util.Result;
import com.bralador.mobile.util.TDALog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class PriceHistoryProvider implements PriceHistoryProviderInterface {
	public static final String ChartPriceHistoryFrequency1minute = "1 minute";
	public static final String ChartPriceHistoryFrequency5minute = "5 minutes";
	public static final String ChartPriceHistoryFrequency10minute = "10 minutes";
	public static final String ChartPriceHistoryFrequency15minute = "15 minutes";
	public static final String ChartPriceHistoryFrequency30minute = "30 minutes";
	public static final String ChartPriceHistoryFrequency1day = "Daily";
	public static final String ChartPriceHistoryFrequency1week = "Weekly";
	public static final String ChartPriceHistoryFrequency1month = "Monthly";
	public static Map<String, List<String>> frequencyMap = Maps.newHashMap();

	public static final String TAG = "PriceHistoryProvider";

	public Context context = null;

	/**
	 * Bars for currentSymbol keyed by getKey(period, frequency); emptied whenever the main symbol
	 * changes.
	 */
	private Map<String,List<PriceHistoryItem>> mainChartDataCache = Maps.newHashMap();	
	/**
	 * Same layout as mainChartDataCache, for currentComparedSymbol.
	 */
	private Map<String,List<PriceHistoryItem>> comparedChartDataCache = Maps.newHashMap();
	
	private String currentSymbol = "";
	private String currentComparedSymbol = "";
   
	/**
	 * Used only to sort minute bars into calendar days when the most recent day is split off in
	 * onPostExecute.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
	{ sdf.setTimeZone(TDAChartConfig.getEST()); } // trading days are New York days, whatever the device's zone
	
	/**
	 * Only periods 1, 2 and 3 get a prefixed key; every other period shares the bare frequency key.
	 * So the three-day minute list is stored under e.g. "3-5 minutes", the five-day list under
	 * "5 minutes", and the latest day under "1-5 minutes".
	 */
	private static String getKey(int period,String frequency) {
		
		if(period != 1 && period != 2 && period != 3) {
			return frequency;
		} else {
			return String.format("%s-%s",period,frequency);  // periods 1, 2 and 3 get their own keys for the same frequency
		}
	}
	
	/**
	 * Pending task per symbol, so a new request or a symbol switch can cancel the earlier one.
	 */
	private Map<String, PriceHistoryTask> taskMap = Maps.newConcurrentMap();

	@Override
	public void clearCache() {
		// Pending tasks are not cancelled here, so a task that still completes writes its bars
		// into the emptied map.
		mainChartDataCache.clear();
		comparedChartDataCache.clear();
	}
	
	/**
	 * Returns the last barCount + extraBarsCount cached bars, or the whole list when that total is
	 * 0 or not smaller than the list. Only the current main or compared symbol is looked up,
	 * case-insensitively; any other symbol or a missing key yields an empty list.
	 */
	@Override
	public List<PriceHistoryItem> getPriceHistoryBarsForIndicator(String symbol,int range,String frequency,int barCount,int extraBarsCount) {

		int expectedBarCountToBeReturned = barCount + extraBarsCount;

		Map<String,List<PriceHistoryItem>> appropiateCache = null;
		if(currentSymbol.equalsIgnoreCase(symbol)) {
			appropiateCache = mainChartDataCache;

		} else if(currentComparedSymbol.equalsIgnoreCase(symbol)){
			appropiateCache = comparedChartDataCache;
		}

		if(appropiateCache != null) {
			// Intraday reads "1-<frequency>"; every other range reads the bare key that period 5
			// maps to, which holds both the five-day minute list and the daily, weekly or monthly
			// list.
			String key = getKey(range == 1 ? 1 : 5, frequency);
			if(appropiateCache.get(key) != null) {

				List<PriceHistoryItem> list = appropiateCache.get(key);



				if(expectedBarCountToBeReturned == 0 || expectedBarCountToBeReturned >= list.size()) {

					//force intraday to grab multi days from 1 min

					if(range == 1) {
						
						//intraday may not have enough bars for indicators,
						//so prepend earlier bars from the three-day data if it is cached
						
						List<PriceHistoryItem> oneMinuteItems = appropiateCache.get(getKey(3, frequency));
						
						// Example: three-day list of 1170 bars, one-day list of 390,
						// extraBarsCount 100: diff is 780 and extraBars 680, so bars 680 to 779 of
						// the three-day list, the 100 just before the latest day, are prepended.
						// This relies on the one-day list being the tail of the three-day list, as
						// onPostExecute builds it.
						if(oneMinuteItems != null) {
							// Copy so the prepend does not grow the cached one-day list.
							list=Lists.newArrayList(list);
							int diff = oneMinuteItems.size() - list.size();
							int extraBars = Math.max(0, diff -extraBarsCount);
							if(diff > 0) {
								list.addAll(0, oneMinuteItems.subList(extraBars, diff));
							}
						}
					}

					return list;
				} else {
					// A view onto the cached list; e.g. 200 + 50 requested from 1000 cached gives
					// bars 750 to 999.
					return list.subList(list.size() - expectedBarCountToBeReturned, list.size());
				}
			}
		}

		return Lists.newArrayList();
	}



	/**
	 * Returns cached bars when the cache can answer; otherwise starts a fetch and returns null,
	 * with the bars arriving later by event. Range 1 is intraday, 2 is five days of minute data, 3
	 * to 6 cut 1, 3, 6 or 12 months from five years of bars, 7 keeps all five years, and any other
	 * range falls back to one day.
	 */
	@Override
	public  List<PriceHistoryItem> getPriceHistoryBars(String symbol, int range, String selectedFrequency,boolean compareQoute,boolean need3days) {

		String periodType = "";
		int period = 0;
		int frequencyType = 1;


		// number of months to show; 0 returns every cached bar
		double expectedMonthsReturned = 0.0;
		// bars per month for the selected frequency
		double barsPerMonth = 0.0;
		boolean needOneMinutesData = false;
		boolean needFiveMinutesData = false;
		boolean extended = false;

		//special handling for intrday
		if (range == 1) {
			periodType = "DAY";
			period = 1;
			needOneMinutesData = true;
			extended = true;
		} else if (range == 2) {
			//five days of minute data
			periodType = "DAY";
			period = 5;
			needFiveMinutesData = true;
		} else if (range == 3) {
			periodType = "YEAR";
			period = 5;
			expectedMonthsReturned = 1.0;
		}	else if (range == 4) {
			periodType = "YEAR";
			period = 5;
			expectedMonthsReturned = 3.0;
		} else if (range == 5) {
			periodType = "YEAR";
			period = 5;
			expectedMonthsReturned = 6.0;
		} else if (range == 6) {
			periodType = "YEAR";
			period = 5;
			expectedMonthsReturned = 12.0;
		} else if (range == 7) {
			periodType = "YEAR";
			period = 5;
		} else {
			periodType = "DAY";
			period = 1;
		}

		String intervalType = "DAILY";

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US) ;

		// Minute frequencies leave barsPerMonth at 0, so their lists are never trimmed; an
		// unmatched frequency keeps the DAILY defaults with a bar count of 0.
		if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency1minute)) {
			frequencyType = 1;
			intervalType = "MINUTE";
			sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.US) ;
	
		} else if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency5minute)){
			frequencyType = 5;
			intervalType = "MINUTE";
			sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.US) ;
		} else if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency10minute)){
			frequencyType = 10;
			intervalType = "MINUTE";
			sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.US) ;
		} else if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency15minute)){
			frequencyType = 15;
			intervalType = "MINUTE";
			sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.US) ;
		} else if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency30minute)){
			frequencyType = 30;
			intervalType = "MINUTE";
			sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.US) ;

		} else if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency1day)){
			frequencyType = 1;
			intervalType = "DAILY";
			barsPerMonth = 26.0;
		} else if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency1week)){
			frequencyType = 1;
			intervalType = "WEEKLY";
			barsPerMonth = 5.0;
		} else if(selectedFrequency.equalsIgnoreCase(ChartPriceHistoryFrequency1month)){
			frequencyType = 1;
			intervalType = "MONTHLY";
			barsPerMonth = 1.0;
		}

		//not a minute chart
		if(!needOneMinutesData && !needFiveMinutesData) {
			// Drops minute lists for both symbols, so a later intraday or five-day view has to
			// fetch again.
			clearMinuteData();
		}

		sdf.setTimeZone(TimeZone.getTimeZone("America/New_York"));

		// Example: range 4 with Daily gives 3 × 26 = 78 bars; range 7 or any minute frequency
		// gives 0, meaning the whole list.
		int expectedBarCountToBeReturned = (int) (expectedMonthsReturned * barsPerMonth);

		Map<String,List<PriceHistoryItem>> appropiateCache = null;
		if(compareQoute) {

			// A new compared symbol cancels the old symbol's pending fetch and empties the cache
			// before it is reused.
			if(!symbol.equals(currentComparedSymbol)) {
				PriceHistoryTask oldTask = taskMap.remove(currentComparedSymbol);
				if(oldTask != null) {
					oldTask.cancel(true);
				}
				currentComparedSymbol = symbol;
				comparedChartDataCache.clear();
			}
			appropiateCache = comparedChartDataCache;
		}else {

			// Same reset for the main symbol.
			if(!symbol.equals(currentSymbol)) {
				PriceHistoryTask oldTask = taskMap.remove(currentSymbol);
				if(oldTask != null) {
					oldTask.cancel(true);
				}
				currentSymbol  = symbol;
				mainChartDataCache.clear();
			}
			appropiateCache = mainChartDataCache;
		}

	
			// Looked up with the period before the three-day adjustment, so a three-day intraday
			// request hits "1-<frequency>", which onPostExecute fills with the latest day.
			String key = getKey(period, selectedFrequency);
	
			if(needOneMinutesData || needFiveMinutesData) {
				if(appropiateCache.containsKey(key))
					return appropiateCache.get(key);
			} else {
	
				if(appropiateCache.containsKey(key)) {
					List<PriceHistoryItem> list = appropiateCache.get(key);
		
					if(expectedBarCountToBeReturned == 0 || expectedBarCountToBeReturned >= list.size())
						return list;
					else {
						return list.subList(list.size() - expectedBarCountToBeReturned, list.size());
					}
				}
			}
		
		// cancel a pending request for this symbol
		PriceHistoryTask task = taskMap.get(symbol);
		if(task != null){
			task.cancel(true);
			taskMap.remove(symbol);
		}

		// The task then caches all three days under "3-<frequency>" and the latest day under
		// "1-<frequency>".
		if(range == 1 && need3days ) {
			period = 3;	//force 3 days instead of 1 so we can see 1 min bar across multiple days.
		}
		task = new PriceHistoryTask(sdf,needOneMinutesData,needFiveMinutesData,extended,selectedFrequency,expectedBarCountToBeReturned);
		// Argument order must match the casts in doInBackground: symbol, period, periodType,
		// frequencyType, intervalType, cache.
		task.execute(new Object[]{ symbol, period, periodType, frequencyType, intervalType, appropiateCache});
		taskMap.put(symbol, task);

		// Null tells the caller the bars will arrive as a ChartDataEvent or OneDayChartDataEvent.
		return null;
	}
	
	 /**
	  * Removes every minute-frequency key for periods 1, 3 and 5, that is "1-<frequency>",
	  * "3-<frequency>" and the bare "<frequency>".
	  */
	 protected void clearMinuteData() {
		 // minute data is cached under the intraday, three-day and five-day periods
		 final int[] periods = new int[]{ 1, 3, 5 };
		 final String[] minuteFrequencies = new String[] { ChartPriceHistoryFrequency1minute,ChartPriceHistoryFrequency5minute,ChartPriceHistoryFrequency10minute,ChartPriceHistoryFrequency15minute,ChartPriceHistoryFrequency30minute };
		 
		 
		 for (int i : periods) {
			 
			 for (String s : minuteFrequencies) {
				 // getKey(5, s) is the bare frequency, so this also removes the five-day minute
				 // lists.
				 String key = getKey(i, s);
				 mainChartDataCache.remove(key);
				 comparedChartDataCache.remove(key);
			}
			 
		 }
	}
	 
	/**
	 * Runs one price-history request and turns the response into cached PriceHistoryItem lists
	 * plus one posted chart event. Formatting and caching choices come through the constructor;
	 * the request parameters and the target cache come as execute arguments.
	 */
	private class PriceHistoryTask extends AsyncTask<Object, Void, Result<PriceHistoryDO>> {
	    	String symbol;
	    	int period;
	    	String periodType;
	    	int intervalDuration;
	    	String intervalType;
	    	
	    	SimpleDateFormat dateFormatter;
	    	
	    	boolean oneDayMinutesData;
	    	boolean fiveDayMinutesData;
	    	boolean extended;
	    	
	    	String frequency;
	    	
	    	int barCountToBeReturned;

	    	Map<String,List<PriceHistoryItem>> chartDataCache;
	    	
	    	/**
	    	 * Set when the task is built; its time is passed to the price-history call.
	    	 */
	    	Calendar  calendar = Calendar.getInstance(TDAChartConfig.getEST());
	    	
			public PriceHistoryTask(
					SimpleDateFormat dateFormatter, 
					boolean oneDayMinutesData,
					boolean fiveDayMinutesData,
					boolean extended, 
					String frequency, 
					int barCount) {
				this.dateFormatter = dateFormatter;
				this.oneDayMinutesData = oneDayMinutesData;
				this.fiveDayMinutesData = fiveDayMinutesData;
				this.extended = extended;
				this.frequency =  frequency;
				this.barCountToBeReturned = barCount;
			}



			@Override
			protected Result<PriceHistoryDO> doInBackground(Object... params) {
					Result<PriceHistoryDO> result = null;
		    			symbol = (String) params[0];
		    			period = (Integer) params[1];
		    			periodType = (String) params[2];
		    			intervalDuration = (Integer) params[3];
		    			intervalType = (String) params[4];
		    			chartDataCache = (Map<String, List<PriceHistoryItem>>) params[5];
						try {

	 				 		Map<String,String> dynamicArgs = Maps.newHashMap();
	 				 		dynamicArgs.put("period", period+"");
	 				 		dynamicArgs.put("periodtype", periodType);
	 				 		dynamicArgs.put("intervaltype", intervalType);
	 				 		dynamicArgs.put("intervalduration", ""+intervalDuration);

							// Only the first element of the returned list is used.
							PriceHistoryDO priceHistoryDO = ApiFactory.getInstance().getEdgeApi().getPriceHistory( dynamicArgs,null, calendar.getTime(), extended, symbol).get(0);
							
							TDALog.v(TAG,"CALLING API "+symbol +" period: " +period + " periodType: " +periodType + " intervalType: " +  intervalType + " intervalDureation: "+ intervalDuration );

							result = new Result<PriceHistoryDO>(priceHistoryDO);
						} catch (ApiError e) {
							e.printStackTrace();
						}
						return result;

		    		}

		    		
		    	/**
		    	 * Each path posts one event, empty lists included, so listeners hear back even
		    	 * when nothing usable was fetched.
		    	 */
		    	@Override
		    		protected void onPostExecute(Result<PriceHistoryDO> result) {
		    		List<PriceHistoryItem> items = Lists.newArrayList();
		    		if(result == null)

		    		{
		    			TDALog.d(TAG, "onPostExcute - postingEvent - price null");
		    			postEvent(items);
		    			return;
		    		}


		    		if(result.data.bars.size() > 0) {
		    			
		    			for (PriceHistoryDO.BarDO bar : result.data.bars) {
		    				// Bars with every value zero are dropped.
		    				if(bar.open == 0 && bar.high == 0 && 
		    					bar.low == 0 && bar.close == 0 && bar.volume == 0) 
		    					continue;
		    				PriceHistoryItem item = new PriceHistoryItem();
			    			item.open = bar.open;
			    			item.close = bar.close;
			    			item.high = bar.high;
			    			item.low = bar.low;
			    			item.volume = bar.volume * 100.0;

			    			item.date = bar.timestamp;
			    			item.dateTime = new Date(item.date);
				    		item.formatter = dateFormatter;
			    			
			    			items.add(item);
						}

		    			if(items.isEmpty()) {
		    				TDALog.d(TAG, "onPostExcute - postingEvent - chart data is empty");
		    				postEvent(items);
		    				return;
		    			}
		    			
		    			// Sorting must come before the day split, which takes the last item as the
		    			// latest day.
		    			Collections.sort(items);
		    			
		    			List<PriceHistoryItem> itemsFromMostRecentDay = Lists.newArrayList();
		    			String cacheKey = getKey(period,frequency);
		    			
		    			if(oneDayMinutesData || fiveDayMinutesData) {
		    				
		    				//after sorting, the last item is from the most recent day
		    				//build a list that is all those items.
		    				String referenceDate = sdf.format(items.get(items.size()-1).dateTime);
		    				// Days are compared with the outer yyyyMMdd formatter (New York days), not
		    				// the per-request dateFormatter.
		    				for (PriceHistoryItem item : items) {
		    					String date = sdf.format(item.dateTime);
								if(date.equals(referenceDate)) {
								   itemsFromMostRecentDay.add(item);
								}
							}
		    				
		    				// For intraday without the three-day option cacheKey is already
		    				// "1-<frequency>", so the put below replaces the full list with the
		    				// latest day.
		    				chartDataCache.put(cacheKey, items);
		    				if(itemsFromMostRecentDay.size() > 0) {
		    					String oneMinKey = getKey(1, frequency);
		    					chartDataCache.put(oneMinKey, itemsFromMostRecentDay);
		    				}
		    				
			    			// Intraday listeners get only the latest day; five-day listeners get
			    			// every bar.
			    			if(oneDayMinutesData)
			    				Base.postEvent(new OneDayChartDataEvent(symbol, itemsFromMostRecentDay));
			    			else
			    				Base.postEvent(new ChartDataEvent(symbol, items));
		    			} else {
		    				
		    				chartDataCache.put(cacheKey, items);
		    				
		    				TDALog.d(TAG, "onPostExcute - postingEvent - barCountToBeReturned: " + barCountToBeReturned);
		    				// Example: 1250 daily bars with 78 requested posts bars 1172 to 1249.
		    				if(barCountToBeReturned != 0 && barCountToBeReturned < items.size()) {


		    					// the cache keeps the full list, only the event gets the trimmed one
		    					int index = items.size() - barCountToBeReturned;
		    					Base.postEvent(new ChartDataEvent(symbol, items.subList(index, items.size())));
		    				} else{



								// Untrimmed fund data goes out as a OneDayChartDataEvent, as in
								// postEvent.
								if(Symbol.createSymbol(symbol).isFund()) {
									TDALog.d(TAG, "onPostExcute - postingEvent - posting : OneDayChartDataEvent");
									Base.postEvent(new OneDayChartDataEvent(symbol, items));
								}
								else {
									TDALog.d(TAG, "onPostExcute - postingEvent - posting : ChartDataEvent");
									Base.postEvent(new ChartDataEvent(symbol, items));
								}
								
							}
		    			}	
		    		}
		    		
		    		// Empty responses post an empty event here; non-empty ones have already posted
		    		// above.
		    		if(result.data.bars.isEmpty()) {
		    			postEvent(items);
		    		}
		    		taskMap.remove(symbol);
		    	}
		    	
		    	
		    	private void postEvent(List<PriceHistoryItem> items) {
		    		// Intraday requests and funds use OneDayChartDataEvent; everything else uses
		    		// ChartDataEvent.
		    		if((oneDayMinutesData || Symbol.createSymbol(symbol).isFund()))
						Base.postEvent(new OneDayChartDataEvent(symbol, items));
						else 
							Base.postEvent(new ChartDataEvent(symbol, items));
		    	}

	 }
	
}
