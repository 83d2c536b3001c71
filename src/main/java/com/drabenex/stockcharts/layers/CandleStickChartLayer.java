/*
 * Draws price bars as candlesticks in the upper chart area. checkLimits widens the shared
 * coordinate space so the high and low of each drawn normal bar fit, and the default settings
 * carry no tunable parameters.
 */
package com.drabenex.stockcharts.layers;

import android.content.Context;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.BarType;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;

public abstract class CandleStickChartLayer extends AChartLayer {

	public CandleStickChartLayer (ChartEngine settings, Context context){
		super(settings, context);
	}
	
	@Override
	public void checkLimits (){
		if (cEngine.metabars != null) {
			int end = cEngine.endDrawIndex;
			for (int i = cEngine.startDrawIndex; i < end; i++) {
				ChartBar bar = cEngine.metabars[i];
				// Bars of any other type are skipped, so they never stretch the vertical range.
				if (bar.getType() == BarType.BAR_NORMAL) {
					cSpace.checkLimits(bar.getHigh());
					cSpace.checkLimits(bar.getLow());
				}
			}
		}
	}
	
	@Override
	public ChartIndicatorSettings getDefaultSettings(Context context) {
		return new CandleChartIndicatorSettings(context);
	}
	
	private class CandleChartIndicatorSettings extends UpperChartIndicatorSettings{
		
		public CandleChartIndicatorSettings (Context context){
			super(context, R.string.candlestickPref);
		}
		
		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context){
			// Candlesticks have no settings of their own, so the parameter list is empty.
			return new ChartParameter[0];
		}
		
	}
}
