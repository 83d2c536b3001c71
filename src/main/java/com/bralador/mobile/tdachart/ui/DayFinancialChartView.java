/*
 * Shows one trading day of prices for a symbol as a line chart, drawn by a MainChartView inside a
 * ChartLayout. setSymbol fetches bars from the price-history provider: funds get daily bars over 7
 * days, other symbols get 1-minute bars for one day. Non-fund bars are padded into a fixed grid
 * with one slot per minute, starting at hourChartStartsAt, and setMainChartData hands the list to
 * the chart. Between onResume and onPause the view is subscribed on the Base event bus, so
 * onChartDataEvent can deliver bars later. Once data has been set, addStreaming edits the grid
 * slot for each live quote's minute.
 */
package com.bralador.mobile.tdachart.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.eventbus.Subscribe;
import com.bralador.mobile.Base;
import com.bralador.mobile.event.HighLowUpdateEvent;
import com.bralador.mobile.model.Quote;
import com.bralador.mobile.model.Symbol;
import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.event.OneDayChartDataEvent;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryIntervalType;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryProvider;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryProviderInterface;
import com.bralador.mobile.tdachart.settings.AxisType;
import com.bralador.mobile.tdachart.settings.ChartStyle;
import com.bralador.mobile.tdachart.settings.ScaleType;
import com.bralador.mobile.util.TDALog;
import com.bralador.mobile.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class DayFinancialChartView extends RelativeLayout {

    private static final String TAG = "DayFinancialChartView";
    private static final int NUM_MINUTES_IN_HOUR = 60;
    
    /**
     * Source of bars for setSymbol and owner of the cache that clearCache and onResume drop; init
     * installs a PriceHistoryProvider.
     */
    public PriceHistoryProviderInterface php;
    private String currentSymbol;
    /**
     * When true, the next setMainChartData resets the chart step to 0 and sets the bar count in
     * one call instead of only updating the count.
     */
    private boolean resetStepSize = false;
    /**
     * Timestamp of the last quote applied by addStreaming, so a repeated quote with the same
     * timestamp is ignored.
     */
    private long lastTimestamp = 0;
    /**
     * Reused calendars in the chart's configured time zone: barCalEnd stamps bars built from
     * quotes, and barCalStream maps a quote time to a grid slot.
     */
    private Calendar barCalEnd = GregorianCalendar.getInstance(TDAChartConfig.getEST());
    private Calendar barCalStream = GregorianCalendar.getInstance(TDAChartConfig.getEST());
    /**
     * Time of the last onPause in milliseconds; 0 means the view was never paused, so the first
     * onResume never clears the cache.
     */
    private long pauseTime = 0L;
    /**
     * Gates addStreaming; onResume turns it off and only setMainChartData turns it back on, so
     * quotes are never applied to data from before the pause.
     */
    private boolean allowStreamingUpdates = false;
    /**
     * Width of the minute grid: 12 hours gives 1 + 60 * 12 = 721 slots.
     */
    public int numHoursToDisplay = 12;
    /**
     * Hour of day at grid slot 0; with 8, slot 0 is 08:00 and slot 720 is 20:00.
     */
    private int hourChartStartsAt = 8;

    private MainChartView mMainChart;
    private ChartLayout mChartLayout;
    public LinearLayout oneDayChartLayout;
    private ProgressBar mProgress;
    public TextView mEmptyText;

    /**
     * For non-funds this is the padded minute grid, and addStreaming mutates its items in place
     * rather than replacing the list.
     */
    public List<PriceHistoryItem> mMainChartData;

    public DayFinancialChartView(Context context) {
    	super(context);
        init();
    }
    
    public DayFinancialChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public DayFinancialChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Builds the view tree; the chart is created in code and added to the inflated container, and
     * it keeps a back-reference to this view.
     */
    private void init() {
        inflate(getContext(), R.layout.day_chart_view, this);
        setBackgroundColor(TDAChartConfig.getChartBackground(getContext()));
        // Density goes into the shared TDAChartConfig singleton, where other chart code reads it.
        TDAChartConfig.INSTANCE.setDensity(getContext().getResources().getDisplayMetrics().density);

        mChartLayout = (ChartLayout) findViewById(R.id.chart_container);
        mChartLayout.setRightGutter(0.0f);
        mChartLayout.setDayFinancialChartView(true);
        
        mProgress = (ProgressBar) findViewById(R.id.chart_progress);

        mMainChart = new MainChartView(getContext(), null);
        mMainChart.dayFinancialChartView = this;
        mMainChart.setRightGutter(0.0f);
        mChartLayout.addView(mMainChart);
        
        setPriceHistoryProviderInterface(new PriceHistoryProvider());
        
        // render this view in software
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void clearCache() {
        if (php != null) {
            php.clearCache();
        }
    }
    
    public void onResume() {
        // After a pause longer than 60 000 ms, the provider cache is dropped so the next fetch
        // does not reuse older bars.
        if (pauseTime != 0 && (System.currentTimeMillis() - pauseTime) > 60000) {
            clearCache();
        }
        allowStreamingUpdates = false;
        // Registers the @Subscribe methods, such as onChartDataEvent, on the Base event bus;
        // onPause unregisters them.
        Base.subscribe(this);
    }

    public void onPause() {
        pauseTime = System.currentTimeMillis();
        Base.unsubscribe(this);
    }

    /**
     * Applies one live quote to today's chart. It does nothing while streaming is off, for a quote
     * not from today, or for a repeated timestamp. If there is no data yet, it seeds the grid from
     * the quote; otherwise it updates the matching minute slot.
     */
    public void addStreaming(String symbol, double price, double quoteClose, long totalVolume,
            long quoteHiresTimestamp) {
        if (symbol == null) return;
        
        if (allowStreamingUpdates && Util.isToday(quoteHiresTimestamp) && lastTimestamp != quoteHiresTimestamp ) {
            lastTimestamp = quoteHiresTimestamp;
            barCalEnd.setTimeInMillis(quoteHiresTimestamp);

            if (mMainChart != null) {
                mMainChart.setPreviousClose(quoteClose);
            }
            
            // With no data, a single bar at the quote price is padded into a fresh grid; funds are
            // skipped because their chart uses daily bars.
            if (mMainChartData == null || mMainChartData.isEmpty()) {
            	if (!isFund()) {
	            	PriceHistoryItem item = new PriceHistoryItem();
	            	item.close = price;
                	item.low = price;
                	item.high = price;
                	item.open = price;
                	item.date = barCalEnd.getTimeInMillis();
                	item.dateTime = barCalEnd.getTime();

                	List<PriceHistoryItem> list = new ArrayList<PriceHistoryItem>();
                	list.add(item);
                	setMainChartData(addPadding(list));
                }
                return;
            }
            else {                      
                barCalStream.setTimeInMillis(quoteHiresTimestamp);
                // Example: a quote at 09:30 with hourChartStartsAt 8 gives 60 * 9 + 30 - 60 * 8 =
                // 90, the 91st slot.
                int index = timeToIndex(barCalStream, hourChartStartsAt);
                // Quotes before the start hour give a negative index, and those past the window
                // give 721 or more; both are dropped, e.g. 20:05 with start 8 gives 725.
                if (index < 0 || index >= mMainChartData.size()) return;

                PriceHistoryItem item = mMainChartData.get(index);
                if (item == null) return;
                
                // A NaN close marks an empty padded slot from createBaseData, so the first quote
                // in that minute sets open, high, low and close.
                if (Double.isNaN(item.getClose())) {
                	item.close = price;
                	item.low = price;
                	item.high = price;
                	item.open = price;
                	item.date = barCalEnd.getTimeInMillis();
                	item.dateTime = barCalEnd.getTime();

                    mMainChart.invalidate();
                }
                else if (item.getClose() != price) {
                    item.close = price;
                	item.high = Math.max(item.high, price);
                	item.low = Math.min(item.low, price);

                    mMainChart.invalidate();
                }
            }
        }
    }

    private void setPriceHistoryProviderInterface(PriceHistoryProviderInterface ihp) {
        php = ihp;
    }
    
	public boolean isFund() {
		Symbol symbol = Symbol.createSymbol(currentSymbol);
		if(symbol == null) return false;
		if(symbol.getQuote() == null) return false;
        else return Symbol.createSymbol(currentSymbol).getQuote().getQuoteType() == Quote.TYPE_FUND;
	}

    public void setEmptyText(CharSequence message) {
        mEmptyText.setText(message);
    }

    // set symbol and call getBars
    public void setSymbol(String symbol, boolean clearCache) {
        currentSymbol = symbol;
        
        mMainChart.isFund = isFund();
        resetStepSize = true;
        TDAChartConfig.INSTANCE.setDayFinancialChartStepX(0.0f);
        
        mMainChart.setScaleType(ScaleType.LINEAR);   
        mMainChart.setAxisType(AxisType.ABSOLUTE);
        final int days; 
        final String interval;
        PriceHistoryIntervalType priceHistoryIntervalType; 
        if (isFund()) {
        	priceHistoryIntervalType = PriceHistoryIntervalType.Day;
        	interval = "Daily";
        	days = 7;
        	mMainChart.setPriceHistoryIntervalType(PriceHistoryIntervalType.Day);
        }else {
        	priceHistoryIntervalType = PriceHistoryIntervalType.OneMinute;
        	interval = "1 minute";
        	days = 1;
        	mMainChart.setPriceHistoryIntervalType(PriceHistoryIntervalType.OneMinute);
        }
        // Shows the spinner while fetching. If the provider returns null, the view stays in
        // loading mode until setMainChartData runs, for example from onChartDataEvent.
        setViewMode(true, false);
        List<PriceHistoryItem> data = php.getPriceHistoryBars(currentSymbol, days, interval, false, false);
        
        if(data != null){
            if (isFund()) {
            	// Fund bars are used as returned, and their high and low are also posted through
            	// set5YearHighLowData.
            	setMainChartData(data);//no padding
            	set5YearHighLowData(data);
            }
            else {
            	setMainChartData(processDayData(data));
            }
        }
    }

    /**
     * Installs a list as the chart data and switches the view to chart or empty mode. A null or
     * empty list shows the empty text and skips the chart. Streaming is enabled afterwards either
     * way, so a first quote can seed an empty chart.
     */
    public void setMainChartData(List<PriceHistoryItem> data) {
        TDALog.d(TAG, "setMainCHartData: " + (data == null ? -1 : data.size()));
        if (data != null && !data.isEmpty()) {
            TDALog.d(TAG, "setMainCHartData count: " + data.size() + " : " + data.get(0).dateTime + " - " + data.get(data.size() - 1).dateTime);
        }

        // Set before the check below, so this path always resets the step to 0 along with the new
        // bar count.
        resetStepSize = true;
        mMainChartData = data;

        boolean noData = mMainChartData == null || mMainChartData.isEmpty();
        setViewMode(false, noData);

        if (!noData) {
            mMainChart.addMainChartData(mMainChartData, ChartStyle.LINE);
            if (resetStepSize) {
                resetStepSize = false;
                mChartLayout.setStepAndBarCount(0.0f, mMainChartData.size());
            }
            else {
                mChartLayout.setBarCount(mMainChartData.size());
            }
            // Boundary conditions use the container width, which is read 100 ms later, after the
            // view has had a chance to lay out.
            mMainChart.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mMainChart.setBoundaryConditions(0.0f, mChartLayout.getWidth());
                }
            }, 100);
        }
        allowStreamingUpdates = true;
    }

    @Subscribe
    public void onChartDataEvent(OneDayChartDataEvent event) {
    	TDALog.v(TAG, "onCHartDataEvent - priceHistoryItems size : " + event.priceHistoryItems.size() + ", symbol:  " + event.symbol);
        if(event.symbol.equalsIgnoreCase(currentSymbol)){
        	if (isFund()) {
        		setMainChartData(event.priceHistoryItems);
        		set5YearHighLowData(event.priceHistoryItems);
            }
            else {
                setMainChartData(processDayData(event.priceHistoryItems));
            }
        }
    }
    
    /**
     * Exactly one region is shown: the spinner while loading, the empty text when not loading but
     * empty, and the chart layout otherwise. oneDayChartLayout and mEmptyText are dereferenced
     * here, so they must be assigned before any load starts.
     */
    public void setViewMode(boolean loading, boolean empty) {
        TDALog.d(TAG, "setViewMode - loading: " + (loading ? "true" : "false") +
        		", empty: " + (empty ? "true" : "false" ));
        oneDayChartLayout.setVisibility((loading || empty) ? GONE: VISIBLE);
        mProgress.setVisibility(loading ? VISIBLE : GONE);
        mEmptyText.setVisibility((loading || !empty) ? GONE: VISIBLE);
    }
    
	/**
	 * Returns the quote's close, or 0.0 when there is no symbol or no quote.
	 */
	public double getPrevClose(){
		if(!Strings.isNullOrEmpty(currentSymbol)){
			Symbol symbol = Symbol.createSymbol(currentSymbol);
			if(symbol.getQuote() != null)
				return symbol.getQuote().getClose();
		}
		return 0.0;
	}

    /**
     * Minutes elapsed from startingHour:00 to the calendar's hour and minute on its own clock; the
     * result is negative before the start hour.
     */
    private static int timeToIndex(Calendar cal, int startingHour) {
        return (60 * cal.get(Calendar.HOUR_OF_DAY)) + cal.get(Calendar.MINUTE) - (60 * startingHour); 
    }

    /**
     * Builds the empty grid: 721 bars one minute apart from the start hour in New York time, each
     * with a NaN close marking "no data yet".
     */
    private List<PriceHistoryItem> createBaseData() {
        int size = 1 + (60 * numHoursToDisplay);       
        List<PriceHistoryItem> dataList = new ArrayList<PriceHistoryItem>();

        Calendar cal = getPreMarketCalendar(hourChartStartsAt, 0);
        for (int i = 0; i < size; ++i) {
            PriceHistoryItem bar = new PriceHistoryItem();
            bar.dateTime = cal.getTime();
            bar.date = bar.dateTime.getTime();
            bar.close = Double.NaN;

            dataList.add(bar);
            cal.add(Calendar.MINUTE, 1);
        }

        return dataList;
    }

    /**
     * Clears the caller's list when it is now past 04:00 New York time and the last bar is not
     * from today. The previous session is therefore not shown after premarket begins. A non-empty
     * result is padded to the minute grid.
     */
    private List<PriceHistoryItem> processDayData(List<PriceHistoryItem> list) {
        if (!list.isEmpty()) {
            TDALog.d(TAG, "processDayData count: " + list.size() + " : " + list.get(0).dateTime + " - " + list.get(list.size() - 1).dateTime);
            PriceHistoryItem lastBar = list.get(list.size() - 1);
            Calendar preMarket = getPreMarketCalendar(4, 0);
            if (Util.getCalendar().after(preMarket) && !Util.isToday(lastBar.date)) {
                list.clear();
            }
        }

        if (list.isEmpty()) {
            TDALog.d(TAG, "processDayData <empty>");
            return list;
        }

        return addPadding(list);
    }

    /**
     * Places each bar in the slot for its minute. Bars outside the window are dropped, and a later
     * bar in the same minute overwrites an earlier one.
     */
    private List<PriceHistoryItem> addPadding(List<PriceHistoryItem> list) {
        List<PriceHistoryItem> paddedList = createBaseData();

        Calendar cal = Util.getCalendar();
        for (PriceHistoryItem bar : list) {
            cal.setTimeInMillis(bar.getDate());
            int index = timeToIndex(cal, hourChartStartsAt);
            if (index >= 0 && index < paddedList.size()) {
                paddedList.set(index, bar);
            }
        }
        return paddedList;
    }
    
    /**
     * Posts the highest high and the lowest positive low of the list. Lows of 0 or below are
     * ignored, and an empty list posts (0, 0) because the unset minimum falls back to 0.
     */
    public void set5YearHighLowData(List<PriceHistoryItem> data){
    	if(data != null){
    		double minimum = Double.MAX_VALUE;
        	double maximum = 0d;

        	for(int i = data.size() - 1; i >= 0; i--){
        		PriceHistoryItem chartItem = data.get(i);
        		if(chartItem.high > maximum)
        			maximum = chartItem.high;
        		if(chartItem.low < minimum && chartItem.low > 0d)
        			minimum = chartItem.low;
        	}
        	if(minimum == Double.MAX_VALUE) minimum = 0d;
        	
        	Base.postEvent(new HighLowUpdateEvent(maximum, minimum));
    	}
    }
    
    /**
     * Today's date in New York at hour:min:00; milliseconds are left as they were at creation.
     */
    private Calendar getPreMarketCalendar(int hour, int min) {
        Calendar preMarketCal = Calendar.getInstance();
        preMarketCal.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        preMarketCal.set(Calendar.HOUR_OF_DAY, hour);
        preMarketCal.set(Calendar.MINUTE, min);
        preMarketCal.set(Calendar.SECOND, 0);
        return preMarketCal;
    }
    
	public String getCurrentSymbol() {
		return currentSymbol;
	}

    public void setShouldDisplayEvenHoursOnly(boolean shouldDisplayOnlyEvenHours){
        mMainChart.haxis.shouldDisplayOnlyEvenHours = shouldDisplayOnlyEvenHours;
    }
    
    /**
     * The grid and streaming indexes use this hour, so set it before data is loaded; a grid built
     * with the old hour would misalign incoming quotes.
     */
    public void setHourChartStartsAt(int hourOfDay) {
    	 hourChartStartsAt = hourOfDay;
    	 mMainChart.haxis.dayFinancialChartStartingHour = "" + hourOfDay;
    }

    public void setShouldDisplayMinutes(boolean shouldDisplayMinutes){
        mMainChart.haxis.shouldDisplayMinutes = shouldDisplayMinutes;
    }

	/**
	 * An empty symbol stops later chart events from matching any real symbol.
	 */
	public void clearSymbol() {
		currentSymbol = "";		
	}
}
