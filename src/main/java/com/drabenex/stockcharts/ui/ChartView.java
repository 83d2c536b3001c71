/*
 * Android view that draws a stock chart. The constructor turns styled attributes into axis sizes
 * and colours, then builds a ChartEngine and a ChartLayerManager around the engine's shared
 * ChartSpace. Bars, periods, indicators and settings go to the engine or layer manager, usually
 * followed by performCalculations and invalidate. onMeasure keeps the display width and view
 * height in ChartSpace. onDraw either paints the layers directly or, during a zoom gesture, paints
 * one horizontally scaled preview frame. Scroll offset and zoom live in ChartSpace, which the
 * engine, the layer manager and this view all read.
 */
package com.drabenex.stockcharts.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.AxisType;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartSettings;
import com.drabenex.stockcharts.core.ChartSpace;
import com.drabenex.stockcharts.core.ChartStyle;
import com.drabenex.stockcharts.core.LowerIndicator;
import com.drabenex.stockcharts.core.PeriodType;
import com.drabenex.stockcharts.core.ScaleType;
import com.drabenex.stockcharts.core.UpperIndicator;
import com.drabenex.stockcharts.layers.AChartLayer;

import java.util.List;

/**
 * View类，提供最上层的接口函数给外部调用，包括
 * <ul>
 * <li>设置K线
 * <li>设置time frame
 * <li>设置各种各样的指标
 * </ul>
 * 
 * 
 * 该类核心的成员变量有
 * {@link com.drabenex.stockcharts.ui.ChartView#cEngine} 图表引擎，主要管理数据
 * {@link com.drabenex.stockcharts.ui.ChartView#chartSpace} 图表空间，管理图标的具体信息，比如图标长宽等
 * {@link com.drabenex.stockcharts.ui.ChartView#cLM} 主要管理图标分层
 * 
 *
 */
public class ChartView extends View {
	
	/**
	 * Horizontal scale that onDraw applies to the canvas for a zoom preview; only read while
	 * changedZoom is true.
	 */
	private float mScaleFactor;
	/**
	 * Set by zoomChanging and cleared after one scaled frame is drawn, so each gesture update
	 * yields a single preview frame.
	 */
	private boolean changedZoom;
	/**
	 * Number of active lower indicators, copied into chartSpace. Changed by one only when the
	 * layer manager accepts an add or remove; setSettings recounts it from scratch.
	 */
	private int amountStudies;
	/**
	 * Size last pushed by updateSizes; onMeasure compares against it to skip recalculation.
	 * lastWidth holds the display width, not the measured width.
	 */
	private int lastHeight;
	private int lastWidth;

	/**
	 * Obtained from cEngine rather than created here, so geometry and scroll changes made through
	 * this view are seen by the engine.
	 */
	private ChartSpace chartSpace;
	private ChartEngine cEngine;
	private ChartLayerManager cLM;
		
	/**
	 * Display width in pixels, cached by refreshWidth. It serves as the visible window for scroll
	 * and on-screen checks and as the base of the minimum width. It is 0 until the constructor's
	 * refreshWidth call.
	 */
	public int screenWidth;

	public ChartView(Context context, TypedArray a) {
		super(context);
		// Default dimensions below are in dp scaled by density, e.g. 12*density gives 24px at
		// density 2.0.
		DisplayMetrics m = new DisplayMetrics();
		m.setToDefaults();
		
		//TODO: this may not work in dynamic density
		final float yAxisFontSize = a.getDimension(R.styleable.ChartConf_yAxisFontSize, 12*m.density);
		final float xAxisFontSize = a.getDimension(R.styleable.ChartConf_xAxisFontSize, 12*m.density);

		Paint paint = new Paint();
        paint.setTextSize(yAxisFontSize);
        // The Y-axis label column is sized from the sample label "999.99K" plus 3dp, so labels no
        // wider than that fit.
        int getMaxYLabel = (int)(paint.measureText("999.99K")+3*m.density);
        // The bottom axis height is the X font size plus 4dp; the top margin is a fixed 15dp.
        int maxXSize = (int) (xAxisFontSize+4*m.density);
        int maxUpSpace = (int)(15*m.density);
        
        // The engine reserves vertical space for top margin plus X axis and horizontal space for Y
        // labels. At density 2 with 24px fonts: 32+30=62 vertical.
        cEngine = new ChartEngine(maxXSize+maxUpSpace,getMaxYLabel);
        chartSpace = cEngine.getChartSpace();
        // Set on the class rather than on cLM, and before cLM is constructed.
        ChartLayerManager.setIndicatorTextColor(a.getColor(R.styleable.ChartConf_indicatorTextColor,  Color.RED));
        cLM = new ChartLayerManager(cEngine,maxUpSpace,maxXSize,context);
		cLM.setYAxisColor(a.getColor(R.styleable.ChartConf_yAxisColor,  Color.WHITE));
		cLM.setXAxisColor(a.getColor(R.styleable.ChartConf_xAxisColor,  Color.RED));
		cLM.setYAxisFontSize(yAxisFontSize);
		cLM.setXAxisFontSize(xAxisFontSize);
		
		cLM.setAxisGridLinesColor(a.getColor(R.styleable.ChartConf_axisGridLinesColor, 0x88FFFFFF));
		// First colour is for the first grid line of bottom indicators, second for the remaining
		// ones.
		cLM.setBottomIndicatorAxisGridLinesColor(a.getColor(R.styleable.ChartConf_bottomIndicatorFirstGridLineColor, 0xFFFF0000), a.getColor(R.styleable.ChartConf_bottomIndicatorGridLinesColor, 0x99E0BE00));
		
		cLM.setMainLineColor(a.getColor(R.styleable.ChartConf_chartLineColor, Color.GREEN));
		cLM.setBackgroundSymbolFontSize(a.getDimension(R.styleable.ChartConf_backgroundSymbolFontSize,24*m.density));
		cLM.setBackgrundSymbolFontColor(a.getColor(R.styleable.ChartConf_backgroundSymbolFontColor, Color.GRAY));
		
		cLM.setOHLCPositiveColor(a.getColor(R.styleable.ChartConf_OHLCPositiveColor, Color.GREEN));
		cLM.setOHLCNegativeColor(a.getColor(R.styleable.ChartConf_OHLCNegativeColor, Color.RED));
		
		cLM.setCandlePositiveColor(a.getColor(R.styleable.ChartConf_candlePositiveColor, Color.GREEN));
		cLM.setCandleNegativeColor(a.getColor(R.styleable.ChartConf_candleNegativeColor, Color.RED));
		
		cLM.setMountainLineColor(a.getColor(R.styleable.ChartConf_mountainLineColor, Color.GREEN));
		cLM.setMountainFillColor(a.getColor(R.styleable.ChartConf_mountainFillColor, Color.GRAY));
		
		cLM.setPrePostBackgroundColor(a.getColor(R.styleable.ChartConf_prepostBackground, 0x66CCCCCC));
		cLM.setPrePostFontColor(a.getColor(R.styleable.ChartConf_prepostFontColor, Color.LTGRAY));
		cLM.setPrePostFontSize(a.getDimension(R.styleable.ChartConf_prepostFontSize, 14*m.density));	
		
		// Bottom indicators
		cLM.setSDLineColor(a.getColor(R.styleable.ChartConf_SDColor, Color.YELLOW));
		
		// Argument order is MACD line, EMA line, histogram-down colour, histogram-up colour.
		cLM.setMACDColors(a.getColor(R.styleable.ChartConf_MACDLineColor, Color.GREEN),
				  a.getColor(R.styleable.ChartConf_MACDEMALineColor, Color.BLUE), a.getColor(R.styleable.ChartConf_MACDHistogramDownColor,  Color.GREEN), a.getColor(R.styleable.ChartConf_MACDHistogramUpColor, Color.RED));

		cLM.setFullStochasticColors(a.getColor(R.styleable.ChartConf_FullStochasticKColor, Color.RED), a.getColor(R.styleable.ChartConf_FullStochasticDColor, Color.YELLOW));
		cLM.setSlowStochasticColors(a.getColor(R.styleable.ChartConf_SlowStochasticKColor, Color.GREEN), a.getColor(R.styleable.ChartConf_SlowStochasticDColor, Color.RED));
		cLM.setFastStochasticColors(a.getColor(R.styleable.ChartConf_FastStochasticKColor, Color.GREEN), a.getColor(R.styleable.ChartConf_FastStochasticDColor, Color.RED));
		
		cLM.setCCIColor(a.getColor(R.styleable.ChartConf_CCIColor, Color.MAGENTA));
		cLM.setWilliamsColor(a.getColor(R.styleable.ChartConf_WilliamsColor, Color.MAGENTA));
		cLM.setRSIColor(a.getColor(R.styleable.ChartConf_RSIColor, Color.MAGENTA));
		cLM.setOBVColor(a.getColor(R.styleable.ChartConf_OBVColor, Color.MAGENTA));
		cLM.setUOColor(a.getColor(R.styleable.ChartConf_UOColor, Color.MAGENTA));
		
		
	    cLM.setDMIColors(a.getColor(R.styleable.ChartConf_DMIADXColor, Color.MAGENTA), a.getColor(R.styleable.ChartConf_DMIDIPlusColor, Color.GREEN),  a.getColor(R.styleable.ChartConf_DMIDIMinusColor, Color.GREEN));

	     // Upper indicators
	    cLM.setSMAColor(a.getColor(R.styleable.ChartConf_SMAColor, Color.GREEN));
	    cLM.setEMAColor(a.getColor(R.styleable.ChartConf_EMAColor, Color.BLUE));
		cLM.setBollingerBandsColors(a.getColor(R.styleable.ChartConf_BollingerUpperLineColor, Color.GREEN),
				a.getColor(R.styleable.ChartConf_BollingerLowerLineColor, Color.RED),
				a.getColor(R.styleable.ChartConf_BollingerMiddleLineColor, Color.BLUE));
		
		cLM.setPriceChannelColors(a.getColor(R.styleable.ChartConf_PChannelUpperLineColor, Color.GREEN),
				a.getColor(R.styleable.ChartConf_PChannelLowerLineColor, Color.RED),
				a.getColor(R.styleable.ChartConf_PChannelMiddleLineColor, Color.BLUE));
				  
		cLM.setMAEnvelopeColors(a.getColor(R.styleable.ChartConf_MAEnvUpperLineColor, Color.GREEN),
				a.getColor(R.styleable.ChartConf_MAEnvLowerLineColor, Color.RED));
		                        
		cLM.setParabolicSARColor(a.getColor(R.styleable.ChartConf_PSARColor, Color.BLUE));
		cLM.setLinearRegressionColor(a.getColor(R.styleable.ChartConf_LREGColor, Color.BLUE));
		cLM.setVolumeColor(a.getColor(R.styleable.ChartConf_VolumeColor, Color.GREEN));
        // Must run after chartSpace exists, because refreshWidth reads chartSpace.scrollX to
        // rescale the scroll position.
        refreshWidth();
	}
	
	
	
	/**
	 * 传入股票行情信息（K线），
	 * @param chartBars K线
	 * @param fillWithRealData 是否填充真实数据
	 * @param recalculateLimits 是否更新最大、最小值信息
	 * @param symbol 股票代码
	 */
	public void setBars(List<ChartBar> chartBars, boolean fillWithRealData, boolean recalculateLimits, String symbol){
		// The symbol is always set, but layer calculations and redraw run only when
		// recalculateLimits is true. Otherwise a later updateInfo or refreshSettings must follow.
		cEngine.setBars(chartBars,fillWithRealData, recalculateLimits);
		cLM.setSymbol(symbol);
		if(recalculateLimits){
			cLM.performCalculations();
			invalidate();
		}
	}

	@Override
	public boolean isClickable() {
		// Always reports clickable, whatever setClickable was given.
		return true;
	}
	
	
	public int getPreferredHeight() {
		return Integer.MAX_VALUE;
	}
	
	public int getPreferredWidth() {
		return Integer.MAX_VALUE;
	}

    
    

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only the height comes from the measure spec; the width is the display width from
		// refreshWidth. Sizes and settings are refreshed only when one of them changed, because
		// refreshSettings reruns all calculations.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		refreshWidth();
		if(lastWidth!=screenWidth || lastHeight!=height){
			lastWidth = screenWidth;
			lastHeight = height;
			updateSizes();
            refreshSettings();
		}
		// View.onMeasure uses getSuggestedMinimumWidth when the width spec is UNSPECIFIED. The
		// view then becomes screenWidth*zoomX wide, e.g. 1080*2.0 = 2160px.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	
	@Override
	protected int getSuggestedMinimumWidth() {
		return (int) (screenWidth*chartSpace.zoomX);
	}


	/**
	 * Only stores the zoom in chartSpace; no recalculation or redraw, unlike onZoom.
	 */
	public void resetChartZoom(float zoom) {
		chartSpace.setZoom(zoom);
	}




	/**
	 * Preview during a gesture: only records the factor for onDraw and requests a redraw, without
	 * touching the engine.
	 */
	public void zoomChanging(float zoom) {
		changedZoom = true;
		mScaleFactor = zoom;
		invalidate();
	}
	
	
	@Override
	public void onDraw(Canvas canvas) {
		if(cEngine.hasData()){
			if(changedZoom){
				canvas.save();
				// Scaling about x=0 pushes content right; shifting back by half the added width
				// plus the scroll growth keeps the centre fixed. E.g. width 1000, factor 1.2,
				// scroll 0 gives 100, and x=500 maps to 600-100=500.
				float scrollX = (chartSpace.getRealChartWidth() * (mScaleFactor - 1))/2+(chartSpace.scrollX*(mScaleFactor - 1));
				// Axes are painted before translate and scale so they are not stretched.
				cLM.paintAxis(canvas,false);
				canvas.translate(-scrollX, 0);
				canvas.scale(mScaleFactor, 1);
				cLM.paintLayers(canvas,false);
				canvas.restore();
				// After the scaled frame the flag is cleared and another redraw requested. That
				// frame draws unscaled unless zoomChanging runs again first.
				changedZoom=false;
				invalidate();
			}else{
				cLM.paintLayers(canvas);
			}
		}
	}

	/**
	 * Recalculates only when bars exist and does not invalidate; callers redraw separately.
	 */
	public void afterSetPeriod() {
		if(cEngine.hasData()){
			cLM.performCalculations();
		}
	}
	
	public void setPeriodInDays(int days, int frequency) {
		// One day maps to INTRADAY; any other day count maps to DAYS.
		cEngine.setPeriod(days==1?PeriodType.INTRADAY:PeriodType.DAYS, days, frequency,true);
		afterSetPeriod();
	}


	public void setPeriodInMonths(int months, int frequency) {
		cEngine.setPeriod(PeriodType.MONTHS, months, frequency,true);
		afterSetPeriod();
	}


	public void setPeriodInYears(int year, int frequency) {
		cEngine.setPeriod(PeriodType.YEARS, year, frequency,true);
		afterSetPeriod();
	}

	/**
	 * Order matters: the engine refreshes its data first, then layers are recomputed from it, then
	 * a redraw is requested.
	 */
	public void refreshSettings() {
		cEngine.refreshSettings();
		cLM.performCalculations();
		invalidate();
	}
	
	/**
	 * 获取图表类型
	 * @return
	 * 		图表类型
	 */
	public ChartStyle getChartType() {
		return cLM.getChartStyle();
	}

	public AxisType getAxisType() {
		return chartSpace.getAxisType();
	}

	/**
	 * Upper indicators overlay the main chart, so no study count or size change is needed.
	 * Recalculation runs only if the manager accepted the indicator, and there is no invalidate.
	 */
	public void addUpperIndicator(UpperIndicator newIndicator) {
		if(cLM.addUpperIndicator(newIndicator)){
			cLM.performCalculations();
		}
		
	}
	
	/**
	 * Removal triggers neither recalculation nor redraw here.
	 */
	public void removeUpperIndicator(UpperIndicator indicator) {
		cLM.removeUpperIndicator(indicator);
	}
	
	/**
	 * A lower indicator takes its own panel. The count is raised and sizes reapplied so chartSpace
	 * can split the height again before layers are recomputed.
	 */
	public void addLowerIndicator(LowerIndicator newIndicator) {
		if(cLM.addLowerIndicator(newIndicator)){
			amountStudies++;
			chartSpace.setAmountStudies(amountStudies);
			updateSizes();
			cLM.performCalculations();
		}
	}
	
	public void removeLowerIndicator(LowerIndicator indicator) {
		if(cLM.removeLowerIndicator(indicator)){
			amountStudies--;
			chartSpace.setAmountStudies(amountStudies);
			updateSizes();
			cLM.performCalculations();
		} 
	}

	/**
	 * Uses the values recorded by onMeasure; before the first measure both are 0.
	 */
	private void updateSizes() {
		chartSpace.setRealChartWidth(lastWidth);
		chartSpace.setRealChartHeight(lastHeight);
	}

	public void showVolume(boolean active) {
		cLM.showVolume(active);
	}

	public void setUsingLog(AxisType usingLog) {
		chartSpace.setAxisType(usingLog);
	}


	/**
	 * Negative offsets clamp to 0; there is no upper clamp here. Only X limits and value mapping
	 * are refreshed, a lighter path than performCalculations.
	 */
	public void setScrollOffsets(int scrollXd) {
		if(scrollXd<0) scrollXd=0;
		if(chartSpace.scrollX!=scrollXd){
			chartSpace.setOffsets(scrollXd);
			cEngine.updateXLimits();
			cLM.mapValues();
			invalidate();
		}
	}
	
	/**
	 * Keeps scroll proportional when the display width changes, e.g. scroll 540 at width 1080
	 * gives 0.5, and at width 1920 becomes 960.
	 */
	public void refreshWidth() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    	Display display = wm.getDefaultDisplay();
		if(screenWidth!=display.getWidth()){
			// recalculate scroll
	    	float pScroll = chartSpace.scrollX/(float)screenWidth;
	    	screenWidth = display.getWidth();
	    	setScrollOffsets((int) (screenWidth*pScroll));
		}
	}

	public void setChartStyle(ChartStyle chartStyle) {
		cLM.setChartType(chartStyle);
	}

	/**
	 * Builds a fresh snapshot of period, frequency, axis, scale, style and the parameters of every
	 * upper and lower indicator enum value.
	 */
	public ChartSettings getSettings() {
		ChartSettings settings = new ChartSettings(getContext());
		settings.setPeriod(getPeriodForPeriodType(cEngine.getPeriodType(),cEngine.getPeriodAmount()));
		settings.setPeriodFrequency(settings.getPeriod(), cEngine.getFrequencyForPeriod());
		settings.setAxisType(getAxisType());
		settings.setScaleType(chartSpace.getScaleType());
		settings.setChartStyle(cLM.getChartStyle());
		
		for(UpperIndicator indicator : UpperIndicator.values()){
			settings.setUpperIndicatorSettings(indicator,cLM.getUpperIndicatorParams(indicator) );
		}
		for(LowerIndicator indicator : LowerIndicator.values()){
			settings.setLowerIndicatorSettings(indicator, cLM.getLowerIndicatorParams(indicator));
		}
		
		return settings;
	}

	/**
	 * DAYS always maps to 5D, whatever the amount. A MONTHS or YEARS amount not listed keeps the
	 * initial 1D, e.g. MONTHS with 12 gives PERIOD_1D. Any other period type gives 3M.
	 */
	private int getPeriodForPeriodType(PeriodType periodType, int amount) {
		int toReturn = ChartSettings.PERIOD_1D;
		switch(periodType){
			case INTRADAY:
				toReturn = ChartSettings.PERIOD_1D;
				break;
			case DAYS:
				toReturn = ChartSettings.PERIOD_5D;
				break;
			case MONTHS:
				switch(amount){
				case 1:
					toReturn = ChartSettings.PERIOD_1M;
					break;
				case 3:
					toReturn = ChartSettings.PERIOD_3M;
					break;
				case 6:
					toReturn = ChartSettings.PERIOD_6M;
					break;
				}
				break;
			case YEARS:
				switch(amount){
				case 1:
					toReturn = ChartSettings.PERIOD_1Y;
					break;
				case 5:
					toReturn = ChartSettings.PERIOD_5Y;
					break;
				}
				break;
			default:
				toReturn = ChartSettings.PERIOD_3M;
		}
		return toReturn;
	}


	/**
	 * Null settings are ignored. A comparison forces a percentage axis and line style, and
	 * existing comparison data is dropped only when its symbol differs. The period is set before
	 * updateSizes and refreshSettings, so one recalculation covers everything.
	 */
	public void setSettings(ChartSettings chartSettings) {
		if(chartSettings!=null){
			setScaleType(chartSettings.getScaleType());
			if(chartSettings.getComparison()==null){
			  setChartStyle(chartSettings.getChartStyle());
			  removeComparisonData();
			  setAxisType(chartSettings.getAxisType());
			}else{
				if(!chartSettings.getComparison().equals(cEngine.getCompareSymbol())) removeComparisonData();
				setAxisType(AxisType.PERCENTAGE);
				setChartStyle(ChartStyle.LINE);
			}
			for(UpperIndicator indicator : UpperIndicator.values()){
				cLM.setUpperIndicatorSettings(indicator,chartSettings.getUpperIndicatorSettings(indicator));
			}
			amountStudies = 0;
			for(LowerIndicator indicator : LowerIndicator.values()){
				ChartIndicatorSettings indicatorSettings = chartSettings.getLowerIndicatorSettings(indicator);
				cLM.setLowerIndicatorSettings(indicator, indicatorSettings);
				if(indicatorSettings.isActive()) amountStudies++;
			}
			chartSpace.setAmountStudies(amountStudies);
			cEngine.setPeriod(getPeriodTypeForPeriod(chartSettings.getPeriod()), getPeriodAmountForPeriod(chartSettings.getPeriod()), chartSettings.getSelectedFrequency(),true);
			updateSizes();
	        refreshSettings();
		}
	}

	/**
	 * Inverse of the amount used in getPeriodForPeriod. 1D, 1M, 1Y and unknown periods give 1, so
	 * 3M round-trips as MONTHS,3 and back to 3M.
	 */
	private int getPeriodAmountForPeriod(int period) {
		switch(period){
		case ChartSettings.PERIOD_5D:
			return 5;
		case ChartSettings.PERIOD_3M:
			return 3;
		case ChartSettings.PERIOD_6M:
			return 6;
		case ChartSettings.PERIOD_5Y:
			return 5;
		default:
			return 1;
		}
	}

	/**
	 * Unknown period constants fall back to INTRADAY.
	 */
	private PeriodType getPeriodTypeForPeriod(int period) {
		switch(period){
		case ChartSettings.PERIOD_1D:
			return PeriodType.INTRADAY;
		case ChartSettings.PERIOD_5D:
			return PeriodType.DAYS;
		case ChartSettings.PERIOD_1M:
			return PeriodType.MONTHS;
		case ChartSettings.PERIOD_3M:
			return PeriodType.MONTHS;
		case ChartSettings.PERIOD_6M:
			return PeriodType.MONTHS;
		case ChartSettings.PERIOD_1Y:
			return PeriodType.YEARS;
		case ChartSettings.PERIOD_5Y:
			return PeriodType.YEARS;
		default:
			return PeriodType.INTRADAY;
		}
	}


	private void setAxisType(AxisType axisType) {
		chartSpace.setAxisType(axisType);
	}


	private void setScaleType(ScaleType scaleType) {
		chartSpace.setScaleType(scaleType);
	}

	/**
	 * Use after bars were set without recalculating limits: X limits first, then layers, then
	 * redraw.
	 */
	public void updateInfo() {
		cEngine.updateXLimits();
		cLM.performCalculations();
		invalidate();
	}

	/**
	 * Returns the engine's result; nothing is recalculated or redrawn here.
	 */
	public boolean updateChart(ChartBar chartBar) {
		return cEngine.updateChart(chartBar);
	}
	
	public float  getZoom(){
		return this.chartSpace.zoomX;
	}
	
	/**
	 * True when the second-to-last active bar is inside [scrollX, scrollX+screenWidth] and the
	 * last one is past the right edge, meaning the newest bar just left the screen. E.g. scroll 0,
	 * width 1080: 1070 and 1090 give true. It needs lastActiveBar>=1 to read the previous bar.
	 */
	public boolean isOutScreen(){
		boolean toReturn = false;
		if(cEngine!=null && cEngine.hasData() && cEngine.lastActiveBar>=1 && cEngine.lastActiveBar<cEngine.mainBars.size()){
			int lastX = cEngine.mapToXAxis(cEngine.mainBars.get(cEngine.lastActiveBar));
			int lastX2 = cEngine.mapToXAxis(cEngine.mainBars.get(cEngine.lastActiveBar-1));
			toReturn =  ((lastX2>=chartSpace.scrollX) && (lastX2<=(chartSpace.scrollX+screenWidth)) && (lastX>(chartSpace.scrollX+screenWidth)));
		}
		return toReturn;
	}
	
	/**
	 * Both window bounds are inclusive.
	 */
	public boolean isLastPointOnScreen(){
		boolean toReturn = false;
		if(cEngine!=null && cEngine.hasData() && cEngine.lastActiveBar>=0 && cEngine.lastActiveBar<cEngine.mainBars.size()){
			int lastX = cEngine.mapToXAxis(cEngine.mainBars.get(cEngine.lastActiveBar));
			toReturn =  ((lastX>=chartSpace.scrollX) && (lastX<=chartSpace.scrollX+screenWidth));
		}
		return toReturn;
	}


	public int getRealChartWidth() {
		return chartSpace.getRealChartWidth();
	}


	public int getChartWidth() {
		return chartSpace.getChartWidth();
	}


	public int getScroll() {
		return chartSpace.scrollX;
	}


	public void setStartEnd(Integer startHour, Integer endHour) {
		cEngine.setStartEndHours(startHour, endHour);
	}


	/**
	 * Unlike the four-argument overload, this neither sets the symbol nor recalculates nor
	 * redraws.
	 */
	public void setBars(List<ChartBar> chartBars,
			boolean fillWithRealData, boolean recalculateLimits) {
			cEngine.setBars(chartBars,fillWithRealData, recalculateLimits);
		
	}


	public AChartLayer getLowerIndicator(LowerIndicator indicator) {
		return cLM.getLowerIndicator(indicator);
	}


	public AChartLayer getUpperIndicator(UpperIndicator indicator) {
		return cLM.getUpperIndicator(indicator);
	}


	/**
	 * Only stores the data and enables the comparison layer; callers recalculate and redraw.
	 */
	public void setCompareBars(List<ChartBar> chartBars, String symbol) {
		cEngine.setCompareData(chartBars,symbol);
		cLM.showComparisonData(true);
		
	}


	public void removeComparisonData() {
		cEngine.removeCompareData();
		cLM.showComparisonData(false);
		
	}

	/**
	 * Zoom multiplies: current 2.0 with span 1.5 becomes 3.0. It goes through the engine, then a
	 * full refresh.
	 */
	public void onZoom(float currentSpan) {
		float updatedZoom = chartSpace.zoomX * currentSpan;
		cEngine.setZoom(updatedZoom );
    	refreshSettings();
	}
}
