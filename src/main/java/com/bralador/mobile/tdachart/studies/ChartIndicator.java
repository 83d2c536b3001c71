/*
 * Base class and factory for chart studies. getIndicatorInstance maps a case-insensitive name to a
 * subclass. A subclass's addIndicator first calls this one to store the price data and base price,
 * then computes its series and aligns each result with padIndicator. getExtraCandlesNeeded reports
 * how much extra history a study needs, and the shown subclasses also use it as the minimum
 * history before calculating.
 */
package com.bralador.mobile.tdachart.studies;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.bralador.mobile.tdachart.priceHistory.PriceHistoryItem;
import com.bralador.mobile.tdachart.series.Series;
import com.bralador.mobile.tdachart.settings.ChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.ChartSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChartIndicator {
	
	/**
	 * These strings equal the UpperIndicator and LowerIndicator constant names. COMPARE has no
	 * branch in getIndicatorInstance, so that name yields null there.
	 */
	public static final String BOLLINGER = "BOLLINGER";
	public static final String EMA = "EMA";
	public static final String LREG = "LREG";
	public static final String MAENV = "MAENV";
	public static final String PSAR = "PSAR";
	public static final String PCHANNEL = "PCHANNEL";
	public static final String SMA = "SMA";
	public static final String INVOL = "INVOL";
	public static final String PREV_CLOSE = "PREV_CLOSE";
	
	public static final String CCI = "CCI";
	public static final String DMI = "DMI";
	public static final String FASTSTOCH = "FASTSTOCH";
	public static final String FULLSTOCH = "FULLSTOCH";
	public static final String MACD = "MACD";
	public static final String MACDHIST = "MACDHIST";
	public static final String MACDLINES = "MACDLINES";
	public static final String OBV = "OBV";
	public static final String RSI = "RSI";
	public static final String SLOWSTOCH = "SLOWSTOCH";
	public static final String SD = "SD";
	public static final String UO = "UO";
	public static final String VOLUME = "VOLUME";
	public static final String WILLIAMS = "WILLIAMS";
	public static final String COMPARE = "COMPARE";
	
	/**
	 * Bounds handed to the numeric parameter constructors of indicator settings.
	 */
	public static final int MAX_PERIOD = 200;
	public static final int MIN_PERIOD = 1;
	
	public static final float MAX_DEVIATIONS = 10.0f;
	public static final float MIN_DEVIATIONS = 1.0f;
	
	public static final float MIN_PERCENT = 1.0f;
	public static final float MAX_PERCENT = 20.0f;
	
	public boolean upperIndicator = false;
	Context context;
	public CharSequence label = "";
	public String name = "";
	public List<PriceHistoryItem> priceArray = new ArrayList<PriceHistoryItem>();
	public List<PriceHistoryItem> underlyingChartData = new ArrayList<PriceHistoryItem>();
	/**
	 * NaN means no base price. Any other value makes padIndicator return a PercentHistoryList.
	 */
	protected double basePrice = Double.NaN;
	/**
	 * Shared with callers: subclasses clear and refill this same list and return it.
	 */
	public ArrayList<Series> seriesList  = Lists.newArrayList();
	/**
	 * Parameter values keyed by parameter name, filled by subclass constructors.
	 */
	Map<String , Object> chartSettingsMap = Maps.newHashMap();
	
	public ChartSettings cs;
	
	ChartIndicatorSettings cis;
	
	/**
	 * Unknown names return null. INVOL, PREV_CLOSE, OBV and VOLUME are built without the chart
	 * settings. The three MACD names and the three stochastic names differ only in the type they
	 * pass.
	 */
	public static ChartIndicator getIndicatorInstance(String name, Context context, ChartSettings cs){
		if(name.equalsIgnoreCase(BOLLINGER)){
			return new BollingerBandIndicator(context, cs);
		}else if(name.equalsIgnoreCase(EMA)){
			return new EMAIndicator(context, cs);
		}else if(name.equalsIgnoreCase(LREG)){
			return new LinearRegressionIndicator(context, cs);
		}else if(name.equalsIgnoreCase(MAENV)){
			return new MAEnvelopeIndicator(context, cs);
		}else if(name.equalsIgnoreCase(PSAR)){
			return new SARIndicator(context, cs);
		}else if(name.equalsIgnoreCase(PCHANNEL)){
			return new PriceChannelIndicator(context, cs);
		}else if(name.equalsIgnoreCase(SMA)){
			return new SMAIndicator(context, cs);
		}else if(name.equalsIgnoreCase(INVOL)){
			return new InlineVolumeIndicator();
		}else if(name.equalsIgnoreCase(PREV_CLOSE)){
			return new PreviousCloseIndicator();
		}else if(name.equalsIgnoreCase(CCI)){
			return new CCIIndicator(context, cs);
		}else if(name.equalsIgnoreCase(DMI)){
			return new DMIIndicator(context, cs);
		}else if(name.equalsIgnoreCase(FASTSTOCH)){
			return new StochasticOscillator (StochasticOscillator.StochasticType.FAST, context, cs);
		}else if(name.equalsIgnoreCase(FULLSTOCH)){
			return new StochasticOscillator (StochasticOscillator.StochasticType.FULL, context, cs);
		}else if(name.equalsIgnoreCase(MACD)){
			return new MACDIndicator(MACDIndicator.MACDIndicatorType.ALL, context, cs);
		}else if(name.equalsIgnoreCase(MACDLINES)){
			return new MACDIndicator(MACDIndicator.MACDIndicatorType.Lines, context, cs);
		}else if(name.equalsIgnoreCase(MACDHIST)){
			return new MACDIndicator(MACDIndicator.MACDIndicatorType.Histogram, context, cs);
		}else if(name.equalsIgnoreCase(OBV)){
			return new OBVIndicator(context);
		}else if(name.equalsIgnoreCase(RSI)){
			return new RSIIndicator(context, cs);
		}else if(name.equalsIgnoreCase(SLOWSTOCH)){
			return new StochasticOscillator (StochasticOscillator.StochasticType.SLOW, context, cs);
		}else if(name.equalsIgnoreCase(SD)){
			return new SDIndicator(context, cs);
		}else if(name.equalsIgnoreCase(UO)){
			return new UltimateOscillatorIndicator(context, cs);
		}else if(name.equalsIgnoreCase(VOLUME)){
			return new VolumeIndicator(context);
		}else if(name.equalsIgnoreCase(WILLIAMS)){
			return new WilliamsRIndicator(context, cs);
		}
		
		return null;
	}

	/**
	 * Only records its arguments and returns null. Subclasses call it before calculating so
	 * priceArray, underlyingChartData and basePrice are set.
	 */
	public List<Series> addIndicator(List<PriceHistoryItem> priceArray, List<PriceHistoryItem> underlyingChartData, double basePrice){
		this.priceArray = priceArray;
		this.underlyingChartData = underlyingChartData;
		this.basePrice = basePrice;
		
		return null;
	}

	/**
	 * Shorter lists are padded through StudiesUtil, whose return value is not used. Longer lists
	 * lose items from the front, so 45 items against 40 candles drop the first 5, which for
	 * oldest-first lists are the oldest values.
	 */
	protected List<PriceHistoryItem> padIndicator(List<PriceHistoryItem> list){
		if(list.size() < this.underlyingChartData.size()){
			StudiesUtil.padIndicatorArrayToMatchPriceArray(list, this.underlyingChartData);
		}else{
			while(list.size() > this.underlyingChartData.size()){
				list.remove(0);
			}
		}
		if(hasBasePrice()){
			return new PercentHistoryList(list, basePrice);
		}else{
			return list;
		}
		
	}
	
	/**
	 * NaN never equals itself, so isNaN is used rather than a comparison.
	 */
	protected boolean hasBasePrice(){
		return !Double.isNaN(basePrice);
	}
	
	/**
	 * The base study needs no extra history.
	 */
	public int getExtraCandlesNeeded(){
		return 0;
	}
}
