/*
 * Owns every painter of a stock chart and drives them through a calculate pass, a map pass and a
 * paint pass. The constructor builds two fixed lists. The first holds the top layers over the
 * price area: the main style and comparison painters, then the overlays, volume and pre/post. The
 * second holds the lower studies, drawn in stacked bands under the chart. Indicator enums become
 * list indices by ordinal, so enum order and insertion order must stay in step. Callers toggle
 * layers, then call performCalculations, which ends in mapValues, before paintLayers draws onto a
 * Canvas.
 */
package com.drabenex.stockcharts.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.Log;

import com.drabenex.stockcharts.core.AxisType;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartSpace;
import com.drabenex.stockcharts.core.ChartStyle;
import com.drabenex.stockcharts.core.LowerIndicator;
import com.drabenex.stockcharts.core.UpperIndicator;
import com.drabenex.stockcharts.layers.AChartLayer;
import com.drabenex.stockcharts.layers.AStudyLayer;
import com.drabenex.stockcharts.painters.AxisChartPainter;
import com.drabenex.stockcharts.painters.BollingerBandsChartPainter;
import com.drabenex.stockcharts.painters.CCIStudyPainter;
import com.drabenex.stockcharts.painters.CandleStickChartPainter;
import com.drabenex.stockcharts.painters.CompareLineChartPainter;
import com.drabenex.stockcharts.painters.DMIStudyPainter;
import com.drabenex.stockcharts.painters.EMAChartPainter;
import com.drabenex.stockcharts.painters.FastStochasticStudyPainter;
import com.drabenex.stockcharts.painters.FullStochasticStudyPainter;
import com.drabenex.stockcharts.painters.LineChartPainter;
import com.drabenex.stockcharts.painters.LinearRegressionChartPainter;
import com.drabenex.stockcharts.painters.MACDHistogramStudyPainter;
import com.drabenex.stockcharts.painters.MACDLinesStudyPainter;
import com.drabenex.stockcharts.painters.MACDStudyPainter;
import com.drabenex.stockcharts.painters.MAEnvelopeChartPainter;
import com.drabenex.stockcharts.painters.MountainChartPainter;
import com.drabenex.stockcharts.painters.OHLCChartPainter;
import com.drabenex.stockcharts.painters.OnBalanceVolumeStudyPainter;
import com.drabenex.stockcharts.painters.ParabolicSARChartPainter;
import com.drabenex.stockcharts.painters.PrePostChartPainter;
import com.drabenex.stockcharts.painters.PriceChannelChartPainter;
import com.drabenex.stockcharts.painters.RSIIndexStudyPainter;
import com.drabenex.stockcharts.painters.SDStudyPainter;
import com.drabenex.stockcharts.painters.SMAChartPainter;
import com.drabenex.stockcharts.painters.SlowStochasticStudyPainter;
import com.drabenex.stockcharts.painters.UltimateOscillatorStudyPainter;
import com.drabenex.stockcharts.painters.VolumeChartPainter;
import com.drabenex.stockcharts.painters.WilliamsStudyPainter;

import java.util.ArrayList;
import java.util.Map;

public class ChartLayerManager {
	public static final int RED_COLOR = 0xA7B02000;
	public static final int GREEN_COLOR = 0xA720B000;
	
	// default colors for upper/lower indicators
	public static final int OVERLAY_COLOR = 0xFF55C8FF;
	public static final int STUDY_COLOR = 0xFFFF79FF;
	public static final int STUDY_COLOR2 = 0xFF2FC800; 
	
	/**
	 * Static and public, so one value is shared by all instances; this class only writes it, in
	 * setIndicatorTextColor.
	 */
	public static int indicatorTextColor;
	
	
	/**
	 * Fixed order set by the constructor: 0 line, 1 candlestick, 2 OHLC, 3 mountain, 4 comparison
	 * line, 5 to 11 the overlays from Bollinger Bands to SMA, 12 volume, 13 pre/post. paintLayers
	 * treats index 0 apart from the rest, and the upper indicator methods index from 5.
	 */
	private ArrayList<AChartLayer> topLayers;
	/**
	 * Indexed by LowerIndicator ordinal, from CCI at 0 to Williams at 12. The constructor's
	 * insertion order must match that enum, or the casts in the color setters throw
	 * ClassCastException.
	 */
	private ArrayList<AStudyLayer> lowerIndicators;
	private ChartSpace chartSpace;
	/**
	 * topSpace is the downward shift applied by paintAxis and part of the offset to the first
	 * study band; bottomInfo is subtracted from that offset.
	 */
	private int topSpace, bottomInfo;
	/**
	 * UpperIndicator ordinal plus this value gives the overlay's slot in topLayers, e.g. ordinal 0
	 * maps to 5, the Bollinger Bands painter, provided the enum lists overlays in the order the
	 * constructor adds them.
	 */
	private static final int EXTRA_TOP_LAYERS_START = 5;

	private static final String TAG = "CHART";
	/**
	 * Set to true by performCalculations and never cleared in this class.
	 */
	public boolean performCalc = false;
	/**
	 * Last style passed to setChartType; LINE matches the constructor activating only the line
	 * painter among the style painters.
	 */
	private ChartStyle chartType = ChartStyle.LINE;
	/**
	 * Static, so each new manager replaces the metrics every instance reads; only its density is
	 * used here, to scale pixel offsets and the legend text size.
	 */
	public static DisplayMetrics dm;
	
	private AxisChartPainter axisChartPainter;
	private LineChartPainter lineChartPainter;
	private CandleStickChartPainter candleStickChartPainter;
	private OHLCChartPainter ohlcChartPainter;
	private MountainChartPainter mountainChartPainter;
	/**
	 * Declared as the base LineChartPainter but holds a CompareLineChartPainter, which
	 * showComparisonData toggles.
	 */
	private LineChartPainter compareLineChartPainter;
	private VolumeChartPainter volumeChartPainter;
	private PrePostChartPainter prePostChartPainter;

	/**
	 * Used only to measure legend descriptor widths when paintLayers lays out overlay labels;
	 * nothing is drawn with it.
	 */
	private Paint paint;
	
	public ChartLayerManager(ChartEngine cEngine, int topSpace, int bottomInfo, Context context)
	{
		chartSpace = cEngine.getChartSpace();
		
		topLayers = new ArrayList<AChartLayer>();
		lowerIndicators = new ArrayList<AStudyLayer>();
		
		this.topSpace = topSpace;
		this.bottomInfo = bottomInfo;

		dm = new DisplayMetrics();
		dm.setToDefaults();
		
		// The axis painter is kept out of topLayers, so the layer loops never reach it; it is
		// calculated and painted only through direct calls.
		axisChartPainter = new AxisChartPainter(cEngine, topSpace, context);
		
		lineChartPainter = new LineChartPainter(cEngine, context);
		// Must stay at index 0, because paintLayers paints topLayers.get(0) before clipping and
		// without giving it a legend position.
		topLayers.add(lineChartPainter);
		
		candleStickChartPainter = new CandleStickChartPainter(cEngine, context);
		topLayers.add(candleStickChartPainter);

		ohlcChartPainter = new OHLCChartPainter(cEngine, context);
		topLayers.add(ohlcChartPainter);
		
		mountainChartPainter = new MountainChartPainter(cEngine, context);
		topLayers.add(mountainChartPainter);
		
		compareLineChartPainter = new CompareLineChartPainter(cEngine, context);
		topLayers.add(compareLineChartPainter);
		
		// this is where the extra top layers start in the arraylist
		
		topLayers.add(new BollingerBandsChartPainter(cEngine, context));		
		// From the Bollinger Bands painter above through SMA below, seven overlays sit at indices
		// 5 to 11; adding or reordering here shifts every UpperIndicator lookup.
		topLayers.add(new EMAChartPainter(cEngine, context));
		topLayers.add(new LinearRegressionChartPainter(cEngine, context));
		topLayers.add(new MAEnvelopeChartPainter(cEngine, context));
		topLayers.add(new ParabolicSARChartPainter(cEngine, context));		
		topLayers.add(new PriceChannelChartPainter(cEngine, context));
		topLayers.add(new SMAChartPainter(cEngine, context));	
		
		volumeChartPainter = new VolumeChartPainter(cEngine, context);
		// Volume at 12 and pre/post at 13 follow the overlays and are reached in this class
		// through their own fields.
		topLayers.add(volumeChartPainter);
		
		prePostChartPainter = new PrePostChartPainter(cEngine, context);
		topLayers.add(prePostChartPainter);

		// show the line by default
		lineChartPainter.setActive(true);
		// show pre/post hours by default
		prePostChartPainter.setActive(true);
		
		// add lower indicators
		lowerIndicators.add(new CCIStudyPainter(cEngine, context));
		lowerIndicators.add(new DMIStudyPainter(cEngine, context));
		
		lowerIndicators.add(new FastStochasticStudyPainter(cEngine, context));
		lowerIndicators.add(new FullStochasticStudyPainter(cEngine, context));

		// The three MACD painters sit at 4, 5 and 6; the casts in setMACDColors and
		// setMACDHistogramColors depend on the MACD, MACDHIST and MACDLINES ordinals landing on
		// them.
		lowerIndicators.add(new MACDStudyPainter(cEngine, context));
		lowerIndicators.add(new MACDHistogramStudyPainter(cEngine, context));
		lowerIndicators.add(new MACDLinesStudyPainter(cEngine, context));
		
		lowerIndicators.add(new OnBalanceVolumeStudyPainter(cEngine, context));
		lowerIndicators.add(new RSIIndexStudyPainter(cEngine, context));
		
		lowerIndicators.add(new SlowStochasticStudyPainter(cEngine, context));		
		lowerIndicators.add(new SDStudyPainter(cEngine, context));				
		lowerIndicators.add(new UltimateOscillatorStudyPainter(cEngine, context));
		lowerIndicators.add(new WilliamsStudyPainter(cEngine, context));

		// initialize stuff for legends
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// Legend text size is 10 density units, e.g. 20 px at density 2; paintLayers derives its
		// legend row height from this size.
		paint.setTextSize(10*dm.density);
	}
	
	/**
	 * Each layer is wrapped in its own try, so a failing painter is logged and skipped while the
	 * others still compute. The axis painter is not wrapped, so an exception there aborts the
	 * whole pass, including mapValues.
	 */
	public void performCalculations() 
	{
		performCalc = true;
		axisChartPainter.performCalculations();	
		
		for(AChartLayer cl : this.topLayers)
			if(cl.isActive())
			{
				try
				{
					cl.performCalculations();
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}
			}
		
		for(AChartLayer cl : this.lowerIndicators)
		{
			if(cl.isActive())
			{
				try
				{
					cl.performCalculations();					
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}			
			}
			// Runs for every study, active or not, pinning each legend 5 density units right of
			// the scroll position and 15 down, so a study activated later already has a position.
			cl.setPosition(this.chartSpace.scrollX + 5*dm.density, 15*dm.density);
		}
		
		// Mapping runs only after every calculation has finished, because it needs the limits
		// produced from the calculated data.
		mapValues();		
	}
	
	/**
	 * Limits from all active top layers are gathered into the shared ChartSpace before any of them
	 * maps values, so mapping sees the full combined range rather than only the layers checked so
	 * far.
	 */
	protected void mapValues()
	{
		// Limits start over on each pass, so only layers active in this pass contribute to the
		// range.
		chartSpace.resetLimits();
		
		for(AChartLayer cl : this.topLayers)
			if(cl.isActive())
			{
				try
				{
					cl.checkLimits();
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}
			}
		
		// Must stay between the two loops; moved after the mapping loop, the top layers would be
		// mapped with the previous limits.
		chartSpace.updateLimits();
		
		for(AChartLayer cl : this.topLayers)
			if(cl.isActive())
			{
				try
				{
					cl.mapValues();
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}
			}
				
		// Studies check and then map their limits with no ChartSpace reset or update around them,
		// and only after every top layer has been mapped.
		for(AStudyLayer cl : this.lowerIndicators)
			if(cl.isActive())
			{
				try
				{
					cl.checkLimits();
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}
			}
		
		for(AStudyLayer cl : this.lowerIndicators)
			if(cl.isActive())
			{
				try
				{
					cl.mapValues();
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}
			}
	
	}
	
	
	/**
	 * Full paint: the axis with its x axis, then every active layer.
	 */
	public void paintLayers(Canvas c)
	{
		paintLayers(c, true);
	}
	
	public void paintLayers(Canvas c, boolean paintAxis)
	{
		// paintAxis translates the canvas down by topSpace without saving first. With paintAxis
		// true, everything painted afterwards, including the study band offset, is shifted by
		// topSpace too.
		if(paintAxis)
			paintAxis(c, true);
		
		// draw the main line layer
		if(topLayers.get(0).isActive())
			topLayers.get(0).paintChart(c);

		// Legend cursor for overlay labels, e.g. at density 1 the first label goes at scrollX + 5,
		// y = 25.
		float y = 25*dm.density, x = chartSpace.scrollX + 5*dm.density;
		// Clips to the visible chart rectangle, from the scroll position across the real width
		// plus sideOffset. Overlays painted below are limited to it; the index 0 layer was painted
		// before this call and is not.
		c.clipRect(chartSpace.scrollX, 0, chartSpace.scrollX+chartSpace.getRealChartWidth() + chartSpace.sideOffset, chartSpace.getRealChartHeight());

		// Starts at 1 because index 0 was already painted. Active style painters at 1 to 3 and the
		// comparison line also get a legend slot here.
		for(int i = 1; i < topLayers.size(); i++)
			if(topLayers.get(i).isActive())
			{
				AChartLayer topLayer = topLayers.get(i);
				// Wraps to a new legend row when the descriptor would reach the chart width, e.g.
				// at density 1 with text size 10, y goes from 25 to 43 and x returns to scrollX +
				// 5.
				if(paint.measureText(topLayer.getDescriptor()) + x >= chartSpace.getChartWidth())
				{
					x = chartSpace.scrollX+5*dm.density;
					y += paint.getTextSize() + 8*dm.density;
				}
				
				topLayer.setPosition(x, y);
				
				try
				{
					topLayer.paintChart(c);
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}
				
				// Advances by 5 density units plus the width of the descriptor with a trailing
				// space, e.g. a 40 px label at x = 5 puts the next one at 50 plus a space width.
				x += 5*dm.density + paint.measureText(topLayer.getDescriptor() + " ");					
				
			}
		
		// Saving here lets the restore below undo all the per-study translations at once.
		c.save();
		
		// Moves the origin to the top of the first study band: topSpace plus chart height, less 5
		// and bottomInfo.
		c.translate(0, this.topSpace + this.chartSpace.getChartHeight() -5 - this.bottomInfo);
		
		for(int i = 0; i < lowerIndicators.size(); i++)
			if(lowerIndicators.get(i).isActive())
			{
				try
				{
					lowerIndicators.get(i).paintChart(c, paintAxis);
				}catch(Exception exc){Log.e(TAG, exc.getMessage(), exc);}
				
				// Only active studies advance the offset, so visible bands stack without gaps,
				// e.g. with a study height of 80 the second band starts 85 below the first.
				c.translate(0, this.chartSpace.getStudyHeight() + 5);				
			}
		
		// Pops the save above, undoing every study translation.
		c.restore();
		
		c.restore();
		
	}
	
	/**
	 * Leaves the canvas shifted down by topSpace; anything painted afterwards works in the
	 * translated space.
	 */
	public void paintAxis(Canvas c, boolean includeXAxis)
	{
		c.translate(0, this.topSpace);
		this.axisChartPainter.paintChart(c, includeXAxis);
	}
	
	
	
	/**
	 * Returns true only if the overlay was inactive before, so a repeated add returns false and
	 * changes nothing.
	 */
	public boolean addUpperIndicator(UpperIndicator ti)
	{
		boolean wasActive = topLayers.get(ti.ordinal() + EXTRA_TOP_LAYERS_START).isActive();
		topLayers.get(ti.ordinal() + EXTRA_TOP_LAYERS_START).setActive(true);
		return !wasActive;
	}
	
	/**
	 * Unlike removeLowerIndicator, this reports nothing about the previous state.
	 */
	public void removeUpperIndicator(UpperIndicator ti)
	{
		topLayers.get(ti.ordinal() + EXTRA_TOP_LAYERS_START).setActive(false);
	}
		
	/**
	 * Same contract as addUpperIndicator, except that lower studies are indexed by ordinal with no
	 * offset.
	 */
	public boolean addLowerIndicator(LowerIndicator bi)
	{
		boolean wasActive = lowerIndicators.get(bi.ordinal()).isActive();
		lowerIndicators.get(bi.ordinal()).setActive(true);
		return !wasActive;

	}
	
	/**
	 * Returns true when the study was showing, that is, when the call actually hid something.
	 */
	public boolean removeLowerIndicator(LowerIndicator bi)
	{
		boolean wasActive = lowerIndicators.get(bi.ordinal()).isActive();
		lowerIndicators.get(bi.ordinal()).setActive(false);
		return wasActive;
	}
	
	/**
	 * Reads the settings straight from the painter at that ordinal, whether or not it is active.
	 */
	public ChartIndicatorSettings getLowerIndicatorParams(LowerIndicator bi)
	{
		return this.lowerIndicators.get(bi.ordinal()).getSettings();
	}
	
	public ChartIndicatorSettings getUpperIndicatorParams(UpperIndicator ti)
	{
		return this.topLayers.get(ti.ordinal() + EXTRA_TOP_LAYERS_START).getSettings();
	}
	
	public void setLowerIndicatorSettings(LowerIndicator bi, ChartIndicatorSettings params)
	{
		this.lowerIndicators.get(bi.ordinal()).setSettings(params);
	}
	
	public void setUpperIndicatorSettings(UpperIndicator ti, ChartIndicatorSettings params)
	{
		this.topLayers.get(ti.ordinal() + EXTRA_TOP_LAYERS_START).setSettings(params);
	}
	
	/**
	 * Volume is toggled through its field, outside the UpperIndicator index scheme.
	 */
	public void showVolume(boolean active)
	{
		volumeChartPainter.setActive(active);
	}
	
	public boolean getUsingVolume()
	{
		return volumeChartPainter.isActive();
	}
	
	/**
	 * Afterwards exactly one of the four style painters is active; the comparison line, overlays,
	 * volume and pre/post keep their state. A value outside these four cases is stored but
	 * switches no painter.
	 */
	public void setChartType(ChartStyle chartType)
	{
		this.chartType = chartType;
		switch(chartType)
		{
			case LINE:
				this.lineChartPainter.setActive(true);
				this.candleStickChartPainter.setActive(false);
				this.ohlcChartPainter.setActive(false);
				this.mountainChartPainter.setActive(false);
				break;

			case CANDLESTICK:
				this.lineChartPainter.setActive(false);
				this.candleStickChartPainter.setActive(true);
				this.ohlcChartPainter.setActive(false);
				this.mountainChartPainter.setActive(false);
				break;

			case OHLC:
				this.lineChartPainter.setActive(false);
				this.candleStickChartPainter.setActive(false);
				this.ohlcChartPainter.setActive(true);
				this.mountainChartPainter.setActive(false);
				break;

			case MOUNTAIN:
				this.lineChartPainter.setActive(false);
				this.candleStickChartPainter.setActive(false);
				this.ohlcChartPainter.setActive(false);
				this.mountainChartPainter.setActive(true);
				break;
		}
	}
	
	public ChartStyle getChartStyle()
	{
		return this.chartType;
	}
	
	public void setYAxisColor(int color)
	{
		this.axisChartPainter.setYAxisColor(color);
	}
	
	public void setXAxisColor(int color)
	{
		this.axisChartPainter.setXAxisColor(color);
	}

	public void setYAxisFontSize(float dimension)
	{
		this.axisChartPainter.setYAxisFontSize(dimension);
	}

	public void setXAxisFontSize(float dimension)
	{
		this.axisChartPainter.setXAxisFontSize(dimension);
	}

	public void setAxisGridLinesColor(int color)
	{
		this.axisChartPainter.setAxisGridLinesColor(color);
	}
	
	public void setMainLineColor(int color)
	{
		this.lineChartPainter.setLineColor(color);
	}
	
	/**
	 * Applies to every study, inactive ones included, so a study turned on later already uses
	 * these colors.
	 */
	public void setBottomIndicatorAxisGridLinesColor(int firstLineColor, int color)
	{
		for(AStudyLayer cl : this.lowerIndicators)
			cl.setAxisColor(firstLineColor, color);
	}
	
	
	/* Returns the painter class for a lower technical indicator */
	public AChartLayer getLowerIndicator(LowerIndicator li)
	{
		return this.lowerIndicators.get(li.ordinal());
	}
	/* Returns the painter class for a upper technical indicator */
	public AChartLayer getUpperIndicator(UpperIndicator ui)
	{
		return this.topLayers.get(ui.ordinal() + ChartLayerManager.EXTRA_TOP_LAYERS_START);
	}	
	
	public void setSymbol(String symbol)
	{
		this.axisChartPainter.setSymbol(symbol);
	}

	public void setBackgroundSymbolFontSize(float size)
	{
		this.axisChartPainter.setBackgroundSymbolFontSize(size);
	}
	
	public void setBackgrundSymbolFontColor(int color)
	{
		this.axisChartPainter.setBackgrundSymbolFontColor(color);
	}
	
	/**
	 * Showing switches the shared axis to percentage; hiding leaves the axis type as it is.
	 */
	public void showComparisonData(boolean show)
	{
		this.compareLineChartPainter.setActive(show);
		if(show)
			this.chartSpace.setAxisType(AxisType.PERCENTAGE);
	}
	
	public void setOHLCPositiveColor(int color)
	{
		this.ohlcChartPainter.setPositiveColor(color);
	}

	public void setOHLCNegativeColor(int color)
	{
		this.ohlcChartPainter.setNegativeColor(color);
	}

	public void setCandlePositiveColor(int color)
	{
		this.candleStickChartPainter.setPositiveColor(color);
	}

	public void setCandleNegativeColor(int color)
	{
		this.candleStickChartPainter.setNegativeColor(color);
	}

	public void setMountainLineColor(int color)
	{
		this.mountainChartPainter.setLineColor(color);
	}

	public void setMountainFillColor(int color)
	{
		this.mountainChartPainter.setFillColor(color);
	}
	
	/**
	 * Static setter, so the color applies to every manager instance at once.
	 */
	public static void setIndicatorTextColor(int indicatorTextColor) {
		ChartLayerManager.indicatorTextColor = indicatorTextColor;
	}
	
	/**
	 * Sets the color for the SD
	 * @param color
	 */
	public void setSDLineColor(int color)
	{		
		// The cast holds only while the SD painter sits at the SD ordinal in lowerIndicators.
		SDStudyPainter sdPainter = (SDStudyPainter) getLowerIndicator(LowerIndicator.SD);
		sdPainter.setColor(color);
	}

	/**
	 * Sets the colors for the MACD
	 * @param MACDLineColor
	 * @param EMALineColor
	 * @param histogramDownColor
	 * @param histogramUpColor
	 */
	public void setMACDColors(int MACDLineColor, int EMALineColor, int histogramDownColor, int histogramUpColor)
	{
		
		((MACDStudyPainter) getLowerIndicator(LowerIndicator.MACD)).setLinesColors(MACDLineColor, EMALineColor);
		((MACDStudyPainter) getLowerIndicator(LowerIndicator.MACD)).setHistogramColors(histogramDownColor, histogramUpColor);
		
		((MACDLinesStudyPainter) getLowerIndicator(LowerIndicator.MACDLINES)).setLinesColors(MACDLineColor, EMALineColor);
		((MACDLinesStudyPainter) getLowerIndicator(LowerIndicator.MACDLINES)).setHistogramColors(histogramDownColor, histogramUpColor);
		
		((MACDHistogramStudyPainter) getLowerIndicator(LowerIndicator.MACDHIST)).setLinesColors(MACDLineColor, EMALineColor);
		((MACDHistogramStudyPainter) getLowerIndicator(LowerIndicator.MACDHIST)).setHistogramColors(histogramDownColor, histogramUpColor);	
	}
	
	/**
	 * Sets the colors for the MACD Histogram
	 * @param histogramDownColor
	 * @param histogramUpColor
	 */
	public void setMACDHistogramColors(int histogramDownColor, int histogramUpColor)
	{
		((MACDStudyPainter) getLowerIndicator(LowerIndicator.MACD)).setHistogramColors(histogramDownColor, histogramUpColor);
		((MACDHistogramStudyPainter) getLowerIndicator(LowerIndicator.MACDHIST)).setHistogramColors(histogramDownColor, histogramUpColor);
	}
	
	/**
	 * Sets the colors for the FullStochastic
	 * @param kColor
	 * @param dColor
	 */	
	public void setFullStochasticColors(int kColor, int dColor)
	{
		// Like the other lower study setters, this resolves the painter by ordinal before casting.
		FullStochasticStudyPainter fsPainter = (FullStochasticStudyPainter) getLowerIndicator(LowerIndicator.FULLSTOCH);
		fsPainter.setColors(kColor, dColor);

		
	}
		
	/**
	 * Sets the colors for the FastStochastic
	 * @param kColor
	 * @param dColor
	 */	
	public void setFastStochasticColors(int kColor, int dColor)
	{
		FastStochasticStudyPainter fsPainter = (FastStochasticStudyPainter) getLowerIndicator(LowerIndicator.FASTSTOCH);
		fsPainter.setColors(kColor, dColor);

		
	}
	
	/**
	 * Sets the colors for the SlowStochastic
	 * @param kColor
	 * @param dColor
	 */
	public void setSlowStochasticColors(int kColor, int dColor)
	{
		SlowStochasticStudyPainter ssPainter = (SlowStochasticStudyPainter) getLowerIndicator(LowerIndicator.SLOWSTOCH);
		ssPainter.setColors(kColor, dColor);

	}
	
	/**
	 * Sets the color of the CCI
	 * @param color
	 */
	public void setCCIColor(int color)
	{
		CCIStudyPainter cciPainter = (CCIStudyPainter) getLowerIndicator(LowerIndicator.CCI);
		cciPainter.setColor(color);
	}
	
	/**
	 * Sets the color of the Williams
	 * @param color
	 */
	public void setWilliamsColor(int color)
	{
		WilliamsStudyPainter wsPainter = (WilliamsStudyPainter) getLowerIndicator(LowerIndicator.WILLIAMS);
		wsPainter.setColor(color);
	}

	/**
	 * Sets the color of the RSI
	 * @param color
	 */
	public void setRSIColor(int color)
	{
		RSIIndexStudyPainter rsiPainter = (RSIIndexStudyPainter) getLowerIndicator(LowerIndicator.RSI);
		rsiPainter.setColor(color);
	}

	/**
	 * Sets the color of the OBV
	 * @param color
	 */
	public void setOBVColor(int color)
	{
		OnBalanceVolumeStudyPainter obvPainter = (OnBalanceVolumeStudyPainter) getLowerIndicator(LowerIndicator.OBV);
		obvPainter.setColor(color);
	}
	
	/**
	 * Sets the color of the UO
	 * @param color
	 */
	public void setUOColor(int color)
	{
		UltimateOscillatorStudyPainter uoPainter = (UltimateOscillatorStudyPainter) getLowerIndicator(LowerIndicator.UO);
		uoPainter.setColor(color);
	}

	/**
	 * Sets the colors of the DMI
	 * @param ADXColor
	 * @param DMIPlusColor
	 * @param DMIMinusColor
	 */
	public void setDMIColors(int ADXColor, int DMIPlusColor, int DMIMinusColor)
	{
		DMIStudyPainter dmiPainter = (DMIStudyPainter) getLowerIndicator(LowerIndicator.DMI);
		dmiPainter.setColors(ADXColor, DMIPlusColor, DMIMinusColor);
	}
	
	/**
	 * Sets the color of the SMA
	 * @param color
	 */
	public void setSMAColor(int color)
	{
		((SMAChartPainter) getUpperIndicator(UpperIndicator.SMA)).setColor(color);
	}
	
	/**
	 * Sets the color of the EMA
	 * @param color
	 */
	public void setEMAColor(int color)
	{
		((EMAChartPainter) getUpperIndicator(UpperIndicator.EMA)).setColor(color);
	}
	
	/**
	 * Sets the colors of the Bollinger Bands
	 * @param upperLineColor
	 * @param lowerLineColor
	 * @param middleLineColor
	 */
	public void setBollingerBandsColors(int upperLineColor, int lowerLineColor, int middleLineColor)
	{
		// The lookup goes through ordinal + 5, so the cast depends on the BOLLINGER ordinal
		// pointing at this painter's slot.
		BollingerBandsChartPainter painter = (BollingerBandsChartPainter) getUpperIndicator(UpperIndicator.BOLLINGER);
		painter.setUpperLineColor(upperLineColor);
		painter.setLowerLineColor(lowerLineColor);
		painter.setMiddleLineColor(middleLineColor);
	}
	
	/**
	 * Sets the colors of the Price Channel
	 * @param upperLineColor
	 * @param lowerLineColor
	 * @param middleLineColor
	 */
	public void setPriceChannelColors(int upperLineColor, int lowerLineColor, int middleLineColor)
	{
		// Same ordinal + 5 lookup as for Bollinger Bands, with the same three line roles.
		PriceChannelChartPainter painter = (PriceChannelChartPainter) getUpperIndicator(UpperIndicator.PCHANNEL);
		painter.setUpperLineColor(upperLineColor);
		painter.setLowerLineColor(lowerLineColor);
		painter.setMiddleLineColor(middleLineColor);
	}

	/**
	 * Sets the colors of the MA Envelope
	 * @param upperLineColor
	 * @param lowerLineColor
	 */
	public void setMAEnvelopeColors(int upperLineColor, int lowerLineColor)
	{
		// The MA Envelope painter takes only upper and lower line colors.
		MAEnvelopeChartPainter painter = (MAEnvelopeChartPainter) getUpperIndicator(UpperIndicator.MAENV);
		painter.setUpperLineColor(upperLineColor);
		painter.setLowerLineColor(lowerLineColor);		
	}

	/**
	 * Sets the color of the PSAR
	 * @param color
	 */
	public void setParabolicSARColor(int color)
	{
		((ParabolicSARChartPainter) getUpperIndicator(UpperIndicator.PSAR)).setColor(color);
	}
	
	/**
	 * Sets the color of the Linear Regression
	 * @param color
	 */
	public void setLinearRegressionColor(int color)
	{
		((LinearRegressionChartPainter)getUpperIndicator(UpperIndicator.LREG)).setColor(color);
	}
	
	/**
	 * Sets the color of the Volume
	 * @param color
	 */
	public void setVolumeColor(int color)
	{
		// Held in its own field, so this works whether or not volume is shown.
		this.volumeChartPainter.setColor(color);
	}
	
	/**
	 * Disables all active layers, then shows the line, volume and pre/post layers
	 */
	public void reset() {
		// Switches off every layer in both lists, including the four style painters and the
		// comparison line, before turning the defaults back on; the axis painter is outside both
		// lists and untouched.
		for(AStudyLayer indicator : lowerIndicators)
			indicator.setActive(false);
		for(AChartLayer indicator : topLayers)
			indicator.setActive(false);
		
		this.lineChartPainter.setActive(true);
		this.volumeChartPainter.setActive(true);
		this.prePostChartPainter.setActive(true);
	}
	
	/**
	 * Shows the indicators specified by the parameters and deactivates the other indicators
	 * @param lower Lower indicators to be active
	 * @param upper Upper indicators to be active
	 */
	public void setIndicators(Map<LowerIndicator, ChartIndicatorSettings> lower, Map<UpperIndicator, ChartIndicatorSettings> upper) {
		// resets existing indicators
		removeAllIndicators();
		
		// configures the indicators, null means no lower indicators
		if(lower != null)
			for(LowerIndicator li : lower.keySet()) {
				// Settings are applied before activation. The return value of addLowerIndicator is
				// ignored because removeAllIndicators has already hidden every study, so each key
				// ends up active.
				this.getLowerIndicator(li).setSettings(lower.get(li));
				this.addLowerIndicator(li);
			}
		// configures the indicators, null means no upper indicators
		if(upper != null)
			for(UpperIndicator li : upper.keySet()) {
				// Same order for overlays; getUpperIndicator resolves the slot as ordinal + 5.
				this.getUpperIndicator(li).setSettings(upper.get(li));
				this.addUpperIndicator(li);
			}
	}
	/**
	 * Deactivates all lower and upper indicators
	 */
	private void removeAllIndicators() {
		// Studies are switched off directly through the list.
		for(AStudyLayer study: lowerIndicators)
			study.setActive(false);
		
		// Overlays are switched off through the UpperIndicator values and their ordinal + 5 slots,
		// so the style painters at 0 to 4 are not reached and the main chart style stays as it
		// was.
		for(UpperIndicator study: UpperIndicator.values())
			removeUpperIndicator(study);		
	}
	
	/**
	 * Sets the background color for the pre/post market phases
	 * @param color
	 */
	public void setPrePostBackgroundColor(int color) {
		this.prePostChartPainter.setBackgroundColor(color);
	}
	
	/**
	 * Sets the font color for the pre/post market phases
	 * @param color
	 */
	public void setPrePostFontColor(int color) {
		this.prePostChartPainter.setFontColor(color);
	}
	
	/**
	 * Sets the font size for the pre/post market phases
	 * @param dimension
	 */
	public void setPrePostFontSize(float dimension) {
		this.prePostChartPainter.setFontSize(dimension);
	}


}
