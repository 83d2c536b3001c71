/*
 * Lays out and draws the horizontal time axis of a price chart. Each bar index maps to the centre
 * of a fixed-width slot, and labels are chosen by comparing a bar's Eastern-time calendar fields
 * with those of the bar before it. drawHAxisGridLines is the entry point: it records the
 * day-financial-view flag, which getStepX reads, shades out-of-session spans for intraday
 * intervals, and then draws one grid line and label per LineObject. The interval type picks the
 * labelling method and the step width picks how dense the labels are, while crosshair code uses
 * the inverse mapping from an x position back to a bar.
 */
package com.bralador.mobile.tdachart.axis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

import com.bralador.mobile.tdachart.priceHistory.PriceHistoryIntervalType;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.ui.DrawingUtil;
import com.bralador.mobile.tdachart.ui.TDAChartConfig;
import com.bralador.mobile.util.Format;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class HAxis extends Axis {

	/**
	 * The formatters are static and shared by every instance; the static block sets each of them
	 * to Format.EST.
	 */
	static final SimpleDateFormat dayMonthFormatter = new SimpleDateFormat("M/d", Locale.US);
	static final SimpleDateFormat yearFormatter = new SimpleDateFormat("yyyy", Locale.US);
	static final SimpleDateFormat dayMonthYearFormatter = new SimpleDateFormat("d-MMM\nyyyy", Locale.US);
	static final SimpleDateFormat monthYearFormatter = new SimpleDateFormat("MMM ''yy", Locale.US);

	static final SimpleDateFormat hourMinuteFormatter = new SimpleDateFormat("h:mm a", Locale.US);

	/**
	 * These replace the formatter's AM/PM strings, and index 0 also serves as the suffix of the
	 * extra first-hour label.
	 */
	private static final String[] AMPM_SYMBOLS = new String[] {"a", "p"};
	
	/**
	 * Hour text for the extra left-edge label added when the first visible hour is requested,
	 * shown as 8a with this default.
	 */
	public String dayFinancialChartStartingHour = "8";
	/**
	 * Only the one-minute labeller reads these two flags: the first limits hour-change labels to
	 * even hours, and when the second is false, bars past minute zero get no label.
	 */
	public boolean shouldDisplayOnlyEvenHours = true;
	public boolean shouldDisplayMinutes = true;
	/**
	 * Set at the start of drawHAxisGridLines and read by getStepX and the day labeller, so any
	 * position computed before the first draw uses the standard step.
	 */
	private boolean isDayFinancialChartView;
	
	static {
        // The hour formatter is given the one-letter markers before use, so its output reads like
        // 2:30 p.
        initDateFormat(hourMinuteFormatter);

		dayMonthFormatter.setTimeZone(Format.EST);
		yearFormatter.setTimeZone(Format.EST);
		dayMonthYearFormatter.setTimeZone(Format.EST);
		monthYearFormatter.setTimeZone(Format.EST);
		hourMinuteFormatter.setTimeZone(Format.EST);
		
    }
	
	//Holds data about the HAxis.
	protected PriceHistoryIntervalType priceHistoryIntervalType = PriceHistoryIntervalType.Day;
	
	public PriceHistoryIntervalType getPriceHistoryIntervalType() {
		return priceHistoryIntervalType;
	}
	public void setPriceHistoryIntervalType(PriceHistoryIntervalType priceHistoryIntervalType) {
		this.priceHistoryIntervalType = priceHistoryIntervalType;
	}

    /**
     * Only useDayFormatter reads this; values 2 to 4 switch month-change labels in daily charts to
     * M/d.
     */
    protected int chartPeriod= 1;

    public int getChartPeriod() {
        return chartPeriod;
    }

    public void setChartPeriod(int chartPeriod) {
        this.chartPeriod = chartPeriod;
    }

    public void drawHAxisGridLines(Canvas canvas, Series series, int startIndex, int stopIndex, boolean showAxisText, boolean isDayFinancialChartView, Context context){

	    // Stored first because getStepX, which every position and label calculation below uses,
	    // branches on this flag.
	    this.isDayFinancialChartView = isDayFinancialChartView;

		//calculate X values for positions and draw gridlines
		//call drawGridLines for each position
		// Call draw text for each position.
		if(isDayFinancialChartView){
			// The day financial view always lays out the whole series and ignores the requested
			// window.
			startIndex = 0;
			stopIndex = series.seriesData.size()-1;
		}
		
		// Shading is drawn before the grid lines and text so that they stay visible on top of it.
		ArrayList<ExtendedHoursObject> extendedHoursList = calculatePointsForExtendedHours(series, startIndex, stopIndex);
		
		for(ExtendedHoursObject extendedHoursObject : extendedHoursList){
			DrawingUtil.drawRect(canvas, extendedHoursObject.getExtendedHoursRect(), TDAChartConfig.getExtendedColor(context));
		}
		
		ArrayList<LineObject> lineObjectsArray = calculatePointsForGridLinesAndLabelDisplay(series, startIndex, stopIndex, isDayFinancialChartView);
		RectF  testRect = new RectF();
		
		for(Axis.LineObject lineObject : lineObjectsArray){
			DrawingUtil.drawGridLines(canvas, lineObject.getStartPoint(), lineObject.getEndPoint(), context);

			if(showAxisText){
				String labelText = lineObject.getLabelText();
				// Whole-hour labels lose their minutes and the space before the marker, so 9:00 a
				// becomes 9a while 9:30 a is left unchanged.
				if(lineObject.getLabelText().contains(":00")){
					labelText = labelText.replace(":00 ", "");
				}
				
				// The rect returned by each drawText call is passed into the next call; the day
				// financial view uses its own label colour.
				testRect = DrawingUtil.drawText(canvas, labelText, lineObject.getLabelLocation(), 1,
						TDAChartConfig.INSTANCE.getAxisFontSize(), (isDayFinancialChartView ? TDAChartConfig.getHAxisLabelTextColor(context) : TDAChartConfig.getAxisLabelTextColor(context)), testRect, true);
			}
		}
		
	}
	

    /**
     * getDateFormatSymbols hands back a copy, so the modified symbols must be set back on the
     * formatter for the a and p markers to take effect.
     */
    private static void initDateFormat(SimpleDateFormat dateFormat) {
        DateFormatSymbols symbols = dateFormat.getDateFormatSymbols();
        symbols.setAmPmStrings(AMPM_SYMBOLS);
        dateFormat.setDateFormatSymbols(symbols);
    }
    
    /**
     * Builds shading rectangles only for the five minute-based interval types; the others get an
     * empty list. Walking backward in time, a 9:30 bar or the first earlier bar records where a
     * span ends, and a 16:00 bar closes it. For example, with 16:00 at index 10 and 9:30 at index
     * 40, and no bar between them at or before 9:30, one rectangle covers slots 10 to 40.
     */
    public ArrayList<ExtendedHoursObject> calculatePointsForExtendedHours(Series series, int startIndex, int stopIndex){
    	ArrayList<ExtendedHoursObject> extendedHoursList = new ArrayList<ExtendedHoursObject>();
    	if((getPriceHistoryIntervalType() == PriceHistoryIntervalType.OneMinute)
    		|| (getPriceHistoryIntervalType() == PriceHistoryIntervalType.FiveMinute)
    		|| (getPriceHistoryIntervalType() == PriceHistoryIntervalType.TenMinute)
    		|| (getPriceHistoryIntervalType() == PriceHistoryIntervalType.FifteenMinute)
    		|| (getPriceHistoryIntervalType() == PriceHistoryIntervalType.ThirtyMinute)){
    		
    		List<PriceHistoryItem> seriesData = series.getSeriesData();
    		// Hours are read in Eastern time, so the 9:30 and 16:00 tests do not depend on the
    		// device time zone.
    		Calendar calendar = GregorianCalendar.getInstance(TDAChartConfig.getEST());

    		// starts at the requested (unclamped) stop index until a session start is seen
    		int endOfDayIndex = stopIndex;
    		int maxIndex = seriesData.size();
    		if((startIndex < 0) || (startIndex < maxIndex)){
    			startIndex = 0;
    		}
    		if(stopIndex >= maxIndex){
    			stopIndex = maxIndex -1;
    		}
    		
    		// True while a span end has been recorded and no 16:00 bar has closed it yet; it keeps
    		// earlier pre-9:30 bars from moving the end, though a bar at exactly 9:30 always moves
    		// it.
    		boolean foundStart = false;
    		for(int seriesDataIndex = stopIndex; seriesDataIndex >= startIndex; seriesDataIndex--){
    			PriceHistoryItem item = seriesData.get(seriesDataIndex);
    			calendar.setTime(item.getDateTime());
    			int hour = calendar.get(Calendar.HOUR_OF_DAY);
    			int minute = calendar.get(Calendar.MINUTE);
				if((hour == 9 && minute == 30) || ((hour < 9 || (hour == 9 && minute < 30)) && !foundStart)){
					foundStart = true;
					endOfDayIndex = seriesDataIndex;
				} else if (hour == 16 && minute == 0){
					RectF rectForBackground = getRectForExtendedHoursBackground(seriesDataIndex, endOfDayIndex);
					ExtendedHoursObject object = new ExtendedHoursObject(rectForBackground); 
					extendedHoursList.add(object);
	    			
					foundStart = false;	
				}
				
			}
			
    		// A span still open when the walk ends is shaded starting from the first scanned bar.
    		if(foundStart){
    			RectF rectForBackground = getRectForExtendedHoursBackground(startIndex, endOfDayIndex);
    			ExtendedHoursObject object = new ExtendedHoursObject(rectForBackground); 
    			extendedHoursList.add(object);
    		}
			
    	
    	}
    	
    	return extendedHoursList;
    }
    
    /**
     * The left edge is half a step before the first bar's centre, and the centre-to-centre
     * distance is passed as the width. With step 10, indices 10 and 40 give a left edge of 100 and
     * a width of 300.
     */
    private RectF getRectForExtendedHoursBackground(int seriesDataIndex, int endOfDayIndex) {
		float stepWidth = getStepX()/2;
		float startXValue = positionForDataElement(seriesDataIndex);
		float endXValue = positionForDataElement(endOfDayIndex);
		float width = endXValue - startXValue;
		return DrawingUtil.rectF(startXValue- stepWidth, 0, width, getGraphHeight());
	}
    

	/**
	 * Crosshair text includes minutes and AM/PM for the five minute-based types, and only the date
	 * for all other types.
	 */
	public DateFormat getDateFormatForCrosshairs() {
		switch(getPriceHistoryIntervalType()) {
		case OneMinute:
		case FiveMinute:
		case TenMinute:
		case FifteenMinute:
		case ThirtyMinute:
			return Format.DF_DATE_MINUTE_AMPM;
		default:
			return Format.DF_DATE;
		}
	}
	
	/**
	 * Walks the bars from stopIndex back to startIndex, asks the interval labeller for text by
	 * comparing each bar with the one before it, and adds a full-height line at the bar's centre,
	 * with its label below the graph, for each non-empty result. A start out of range becomes 0,
	 * and a stop of 0 or past the end becomes the last index. The list runs from right to left,
	 * and the optional first-hour line is appended last.
	 */
	public ArrayList<LineObject> calculatePointsForGridLinesAndLabelDisplay(Series series, int startIndex, int stopIndex, boolean addLabelForFirstVisibleHour)
	{
		ArrayList<LineObject> lineObjectsArray = new ArrayList<LineObject>();
		
		if(startIndex < 0 || startIndex >= series.getSeriesDataCount()){
			startIndex = 0;
		}
		if((stopIndex == 0) || stopIndex >= (series.getSeriesDataCount())){
			stopIndex = series.getSeriesDataCount() - 1;
		}
			
		Calendar currentCalendar = GregorianCalendar.getInstance(TDAChartConfig.getEST());
		Calendar previousCalendar = GregorianCalendar.getInstance(TDAChartConfig.getEST());
		
		for(int index = stopIndex; index >= startIndex; index--){
			PriceHistoryItem currentItem = series.getSeriesData().get(index);
			currentCalendar.setTime(currentItem.getDateTime());
			// Bar 0 is compared with itself, so rules that need a change never label it; only the
			// rules that label every bar do.
			PriceHistoryItem previousItem = index > 0 ? series.getSeriesData().get(index - 1) : currentItem;
			previousCalendar.setTime(previousItem.getDateTime());
	
			String labelText = getLabelForIntervalType(currentCalendar, previousCalendar, getStepX());
			if(labelText != null && labelText.length() > 0){
				
				float xValue = positionForDataElement(index);
				PointF startPoint = new PointF(xValue, 0);
				PointF endPoint = new PointF(xValue, getGraphHeight());
				PointF labelLocation = new PointF(xValue, getGraphHeight() + DrawingUtil.getHAxisLabelOffsetPx());
				
				//create and add the LineObject to lineObjectsArray
				LineObject lineObject = new LineObject(startPoint, endPoint, labelText, labelLocation); 
				
				lineObjectsArray.add(lineObject);
			}
		}
		
		// add label for first visible hour.
		if(addLabelForFirstVisibleHour) {
			// An extra line at the left edge, labelled from dayFinancialChartStartingHour (8a by
			// default) whatever bars are visible; the half-thickness offset keeps the whole line
			// on screen.
			float xValue = DrawingUtil.getGridLineThicknessPx() / 2f; // allow left-side gridline to be fully visible
			PointF startPoint = new PointF(xValue, 0);
			PointF endPoint = new PointF(xValue, getGraphHeight());
			PointF labelLocation = new PointF(0, getGraphHeight() + DrawingUtil.getHAxisLabelOffsetPx());
			String labelText = dayFinancialChartStartingHour + AMPM_SYMBOLS[0];
			
			LineObject firstHourLabelLineObject = new LineObject(startPoint, endPoint, labelText, labelLocation);
			lineObjectsArray.add(firstHourLabelLineObject);
		}

		return lineObjectsArray;
	}
	
	
	/**
	 * Returns the centre of the bar's slot, which is the index times the step plus half a step;
	 * step 10 and index 2 give 25. Negative indices map to 0.
	 */
	public float positionForDataElement(int dataIndex) {
		if (dataIndex < 0) {
			return 0;
		}
		return (float)(1.0 + dataIndex) * getStepX() - (getStepX() / 2);		
	}

	/**
	 * The day financial view has its own step width, and positions, labeller thresholds and hit
	 * tests all use the value returned here.
	 */
	private float getStepX(){
		return isDayFinancialChartView ? TDAChartConfig.INSTANCE.getDayFinancialChartStepX() : TDAChartConfig.INSTANCE.getStepX();
	}
	
	/**
	 * Inverse of positionForDataElement: round(x / step) - 1, clamped between 0 and
	 * seriesDataCount. With step 10, an x of 26 gives round(2.6) - 1 = 2, the bar centred at 25.
	 * The upper bound is the count itself, which is one past the last index.
	 */
	public int getDataIndexForXPosition(float xPosition, int seriesDataCount) {
		if (xPosition <= 0) {
			return 0; // point below the first data point is considered the same as the first data point
		}
		final int index = Math.round(xPosition / getStepX()) - 1;
		if (index > seriesDataCount) {
			return seriesDataCount;
		}
		if (index < 0)
			return 0;
		return index;
	}
	

	/**
	 * Snaps a touch x to a bar and returns the snapped x together with the bar and its index. The
	 * index is clamped to the last bar, so the item is null only when the series is empty.
	 */
	public XGridPositionData getDataForXGridPosition(float x, Series series)
	{	
		int dataIndex = getDataIndexForXPosition(x, series.getSeriesData().size());
		
		float yAxisPosition = positionForDataElement(dataIndex);
		
		if (dataIndex > series.getSeriesData().size() - 1) {
			dataIndex = series.getSeriesData().size() - 1;
		}
		if(dataIndex < 0)
			dataIndex = 0;

		PriceHistoryItem currentPriceHistoryItem = (dataIndex < series.getSeriesDataCount()) ? series.getSeriesData().get(dataIndex) : null;
		return new XGridPositionData(yAxisPosition, currentPriceHistoryItem, dataIndex);
	}

	/**
	 * Immutable result of the crosshair hit test performed by getDataForXGridPosition.
	 */
	public static class XGridPositionData
	{
		private float xValue;
		private PriceHistoryItem priceHistoryItem;
		private int index;
		
		public XGridPositionData(float xValue, PriceHistoryItem priceHistoryItem, int index){
			this.xValue = xValue;
			this.priceHistoryItem = priceHistoryItem;
			this.index = index;
		}

		public float getXValue() {
			return xValue;
		}

		public PriceHistoryItem getPriceHistoryItem() {
			return priceHistoryItem;
		}

		public int getIndex() {
			return index;
		}
		
	}
	
	/**
	 * Wraps one shading rectangle produced by calculatePointsForExtendedHours.
	 */
	public static class ExtendedHoursObject {
		
		private RectF extendedHoursRect;

		public ExtendedHoursObject(RectF extendedHoursRect) {
			this.extendedHoursRect = extendedHoursRect;
		}

		public RectF getExtendedHoursRect() {
			return extendedHoursRect;
		}
		
	}
	
	/**
	 * Sets both dimensions at once; graphHeight is the bottom of every grid line and the top of
	 * the label row.
	 */
	public void initializeHAxisWithDimensions(float graphHeight, float graphWidth){
		this.graphHeight = graphHeight;
		this.graphWidth = graphWidth;
	}
	
	
	/**
	 * Dispatches on the interval type, with fifteen minutes sharing the ten-minute rules. An
	 * unhandled type yields an empty string, which the caller treats as no grid line.
	 */
	public String getLabelForIntervalType(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";
		
		switch(getPriceHistoryIntervalType()) {
		case OneMinute:
			labelText = getLabelForOneMinuteInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		case FiveMinute:
			labelText = getLabelForFiveMinuteInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		case TenMinute:
			labelText = getLabelForTenMinuteInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		case FifteenMinute:
			labelText = getLabelForFifteenMinuteInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		case ThirtyMinute:
			labelText = getLabelForThirtyMinuteInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		case Day:
			labelText = getLabelForDayInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		case Week:
			labelText = getLabelForWeekInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		case Month:
			labelText = getLabelForMonthInterval(currentCalendar, previousCalendar, normalStepX);
			break;
		default:
			break;
		}
		
		return labelText;
	}

	/**
	 * Labels depend on zoom. At step 6 or less they appear only at hour changes (and only on even
	 * hours when shouldDisplayOnlyEvenHours is set), below 19 at :00 and :30, and otherwise every
	 * tenth minute. With step 4, a 10:00 bar following 9:59 gets 10:00 a.
	 */
	public String getLabelForOneMinuteInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";
        if(!shouldDisplayMinutes && (currentCalendar.get(Calendar.MINUTE) > 0)){
            return labelText;
        }

		if(normalStepX <= 6){
			if(currentCalendar.get(Calendar.HOUR_OF_DAY) != previousCalendar.get(Calendar.HOUR_OF_DAY)){
                if(!shouldDisplayOnlyEvenHours){
                    labelText = hourMinuteFormatter.format(currentCalendar.getTime());
                } else if(currentCalendar.get(Calendar.HOUR_OF_DAY) % 2 == 0){
                    labelText = hourMinuteFormatter.format(currentCalendar.getTime());
                }
			}
		} else if(normalStepX < 19){
			if(currentCalendar.get(Calendar.MINUTE) == 30 || currentCalendar.get(Calendar.MINUTE) == 0){
				labelText = hourMinuteFormatter.format(currentCalendar.getTime());
			}
		} else if(currentCalendar.get(Calendar.MINUTE) % 10 == 0){
			labelText = hourMinuteFormatter.format(currentCalendar.getTime());
		}
		return labelText;
	}
	
	/**
	 * At step 10 or less only day changes are labelled, as M/d. Wider steps label each hour change
	 * with the time, or with M/d when the day has also changed.
	 */
	public String getLabelForFiveMinuteInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";

		if(normalStepX <= 10){
			if(currentCalendar.get(Calendar.DAY_OF_MONTH) != previousCalendar.get(Calendar.DAY_OF_MONTH)){
				labelText = dayMonthFormatter.format(currentCalendar.getTime());
			}
		} else if(currentCalendar.get(Calendar.HOUR_OF_DAY) != previousCalendar.get(Calendar.HOUR_OF_DAY)){
			if(currentCalendar.get(Calendar.DAY_OF_MONTH) != previousCalendar.get(Calendar.DAY_OF_MONTH)){
				labelText = dayMonthFormatter.format(currentCalendar.getTime());
			} else {
				labelText = hourMinuteFormatter.format(currentCalendar.getTime());
			}
		}
		return labelText;
	}
	
	/**
	 * Same rules as the five-minute case, with the narrow-zoom threshold at 18.
	 */
	public String getLabelForTenMinuteInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";
		if(normalStepX <= 18){
			if(currentCalendar.get(Calendar.DAY_OF_MONTH) != previousCalendar.get(Calendar.DAY_OF_MONTH)){
				labelText = dayMonthFormatter.format(currentCalendar.getTime());
			}
		} else if(currentCalendar.get(Calendar.HOUR_OF_DAY) != previousCalendar.get(Calendar.HOUR_OF_DAY)){
			if(currentCalendar.get(Calendar.DAY_OF_MONTH) != previousCalendar.get(Calendar.DAY_OF_MONTH)){
				labelText = dayMonthFormatter.format(currentCalendar.getTime());
			} else {
				labelText = hourMinuteFormatter.format(currentCalendar.getTime());
			}
		}
		return labelText;
	}

	private String getLabelForFifteenMinuteInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		return getLabelForTenMinuteInterval(currentCalendar, previousCalendar, normalStepX);
	}
	
	/**
	 * At step 32 or less only day changes get an M/d label. Wider steps label only the hour
	 * changes that land on an even hour, using the time.
	 */
	public String getLabelForThirtyMinuteInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";
		if(normalStepX <= 32){
			if(currentCalendar.get(Calendar.DAY_OF_MONTH) != previousCalendar.get(Calendar.DAY_OF_MONTH)){
				labelText = dayMonthFormatter.format(currentCalendar.getTime());
			}
		} else if(currentCalendar.get(Calendar.HOUR_OF_DAY) != previousCalendar.get(Calendar.HOUR_OF_DAY)){
			boolean differentHour = currentCalendar.get(Calendar.HOUR_OF_DAY) != previousCalendar.get(Calendar.HOUR_OF_DAY);
			
			if(differentHour && currentCalendar.get(Calendar.HOUR_OF_DAY) % 2 == 0){
				labelText = hourMinuteFormatter.format(currentCalendar.getTime());
			}
		}
		return labelText;
	}
	
	/**
	 * There are four zoom bands. Below 1.5, labels mark year changes and, outside the day
	 * financial view, the change into July (MONTH 6). Below 30 they mark each month change. From
	 * 30 to under 74 they mark year changes as month and year, and otherwise week-of-month changes
	 * as M/d. At 74 and above every bar is labelled M/d.
	 */
	public String getLabelForDayInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";
		boolean differentYear = currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR);
		boolean differentMonth =  currentCalendar.get(Calendar.MONTH) != previousCalendar.get(Calendar.MONTH);
		boolean differentWeek =  currentCalendar.get(Calendar.WEEK_OF_MONTH) != previousCalendar.get(Calendar.WEEK_OF_MONTH);
		if(normalStepX < 1.5) {
			if (differentYear) {
				// In the day financial view only the year is printed.
				labelText = (isDayFinancialChartView
						? yearFormatter : monthYearFormatter).format(currentCalendar.getTime());
			} 
			else if( currentCalendar.get(Calendar.MONTH) == 6) {
				if(differentMonth && !isDayFinancialChartView) {
					labelText = monthYearFormatter.format(currentCalendar.getTime());
				}
	        }
	    } else if (normalStepX < 30) {
	    	if (differentMonth) {
				// A chartPeriod of 2 to 4 shows M/d; any other value shows the month abbreviation
				// with a two-digit year.
				labelText = useDayFormatter() ? dayMonthFormatter.format(currentCalendar.getTime()) : monthYearFormatter.format(currentCalendar.getTime());
			} 
		} else if (normalStepX < 74 && normalStepX >= 30) {
			if (differentYear) {
				labelText = monthYearFormatter.format(currentCalendar.getTime());
			}
			else if (differentWeek) {
				labelText = dayMonthFormatter.format(currentCalendar.getTime());
			}
		} else {
			labelText = dayMonthFormatter.format(currentCalendar.getTime());
		}
		return labelText;
	}

    public boolean useDayFormatter() {
        int chartPeriod = getChartPeriod();
        return chartPeriod == 2 || chartPeriod == 3 || chartPeriod == 4;
    }

	/**
	 * Below step 5 only year changes are labelled, as yyyy; above 74 every bar is labelled M/d.
	 * Between these, month changes are labelled with the month and a two-digit year, and a step of
	 * exactly 74 falls in this middle band.
	 */
	public String getLabelForWeekInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";
		boolean differentMonth = currentCalendar.get(Calendar.MONTH) != previousCalendar.get(Calendar.MONTH);
		boolean differentYear = currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR);
		if (normalStepX < 5) {
			if (differentYear) {
				labelText = yearFormatter.format(currentCalendar.getTime());
			}
		} else if (normalStepX > 74) {
			labelText = dayMonthFormatter.format(currentCalendar.getTime());
		} else if (differentMonth) {
			labelText = monthYearFormatter.format(currentCalendar.getTime());
		}
		return labelText;
	}
	
	/**
	 * Below step 25 only year changes are labelled; from 25 up, every bar gets its month and
	 * two-digit year.
	 */
	public String getLabelForMonthInterval(Calendar currentCalendar, Calendar previousCalendar, float normalStepX) {
		String labelText = "";
		boolean differentYear = currentCalendar.get(Calendar.YEAR) != previousCalendar.get(Calendar.YEAR);
		if (normalStepX < 25) {
			if (differentYear) {
				labelText = yearFormatter.format(currentCalendar.getTime());
			}
		} else {
			labelText = monthYearFormatter.format(currentCalendar.getTime());
		}
		return labelText;
	}
	
}
