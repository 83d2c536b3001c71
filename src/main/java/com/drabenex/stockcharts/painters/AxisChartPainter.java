/*
 * Paints the price chart's axis decorations onto a Canvas: a background symbol, Y-axis labels with
 * horizontal grid lines, vertical grid lines, X-axis labels, rotated dividers and the bottom axis
 * line. paintChart reads the scale from cSpace and bar positions from cEngine. It also uses the
 * lines, labels and dividers lists from the base layer, where labels and dividers alternate a bar
 * index and its text. One Paint is reused for every element, so its color and text size are set
 * before each kind of drawing. The setters only store values that the next paintChart uses.
 */
package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.AxisType;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;
import com.drabenex.stockcharts.layers.AxisChartLayer;
import com.drabenex.stockcharts.util.Formatter;

public class AxisChartPainter extends AxisChartLayer
{
	private static final int SPACE = 10;
	
	private String symbol;
	
	private int yAxisColor = Color.WHITE;
	private int xAxisColor = Color.WHITE;
	private int axisGridLinesColor = Color.WHITE;
	private int backgroundSymbolFontColor = Color.GRAY;
	
	private float yAxisFontSize;
	private float xAxisFontSize;
	private float backgroundSymbolFontSize;

	private DisplayMetrics dm = new DisplayMetrics();
	
	private Paint paint;

	private int topSpace = 0;
	
	/**
	 * Constructor
	 * 
	 * @param cSettings
	 */
	public AxisChartPainter(ChartEngine cSettings, int topspace, Context context)
	{
		super(cSettings, context);
		
		this.dm.setToDefaults();
		
		this.paint = new Paint();
		this.paint.setColor(backgroundSymbolFontColor);
		this.paint.setAntiAlias(true);
		
		// The symbol font scales with the display density held in dm.
		this.backgroundSymbolFontSize = 24 * dm.density;
	}
	
	/**
	 * Set to draw the chart axis in canvas <code>c</code>
	 * 
	 * @param c
	 */
	public void paintChart(Canvas c, boolean includeXAxis) 
	{
		if(this.cEngine.hasData())
		{
			// Keeps labels from overlapping when several are mapped close together
			int lastLabelY = Integer.MAX_VALUE;
				
			// In percentage mode ref is the price shown as 0%, and grid lines step away from it in
			// both directions.
			float ref = this.cSpace.getReferenceY();
			
			int nLines = this.cSpace.numberOfHLines;
			// divy, up and low come from the p-prefixed fields in percentage mode and from upperY,
			// lowerY and xDiv otherwise.
			float divy;
			float up;
			float low;
			
			//If the axis are percentual terms
			if(this.cSpace.getAxisType() == AxisType.PERCENTAGE)
			{
				up = this.cSpace.pUpperY;
				low = this.cSpace.pLowerY;
				divy = this.cSpace.pxDiv;
			}else{
				up = this.cSpace.upperY;
				low = this.cSpace.lowerY;
				divy = this.cSpace.xDiv;
			}
			
			// No axis is drawn without a reference value
			if(ref != 0)
			{		
				// Labels start just right of the visible chart area, offset by the current
				// horizontal scroll.
				int w = this.cSpace.scrollX + this.cSpace.getRealChartWidth() + 3;
				
				// Background symbol centered in the chart
				this.paint.setColor(backgroundSymbolFontColor);
				this.paint.setTextSize(backgroundSymbolFontSize);
				c.drawText(symbol, this.cSpace.scrollX + this.cSpace.getRealChartWidth() / 2 - this.paint.measureText(symbol) / 2, this.cSpace.getChartHeight() / 2 - backgroundSymbolFontSize / 2, this.paint);
				
				this.paint.setColor(yAxisColor);
				this.paint.setTextSize(yAxisFontSize);
			
				boolean firsttime = true;
			
				// A zero step would never advance the loops below, so it is replaced with 0.1.
				if(divy == 0)
					divy = (float)0.1;
				
				float lastLabelBottom = 0;
				
				float value = up;
				int lineY;
				
				// Large Y axis values are abbreviated with M (millions) or K (thousands)
				// Draw the Y axis labels and horizontal grid lines
				String valueLabel;
				
				
				//If the axis are percentage terms
				if(this.cSpace.getAxisType() == AxisType.PERCENTAGE)
				{	
					// Lines above the reference value
					int scaleUp = 0;
					
					// Decimal places follow the step size. A 5% step (divy 0.05) gives 2, a step
					// of 10% or more gives 0, and a step below 0.01% gives 4.
					if((divy * 100) >= 10)
						scaleUp = 0;
					else if(divy * 100 < 0.01)
						scaleUp = 4;
					else
						scaleUp = 2;
				
					// Climbs from ref in steps of ref * divy. With ref 100 and divy 0.05, lines
					// fall at 100, 105 and 110, labelled 0%, 5% and 10%. Only values inside
					// lowerY..upperY are drawn.
					for(value = ref; value <= ref*(up + up * 0.1); value += (ref * divy))
					{
						if(value <= this.cSpace.upperY && value >= this.cSpace.lowerY)
						{
							lineY = this.cSpace.mapToYAxis(value);
							
							valueLabel = Formatter.roundToString(((value-ref)/ref) * 100, scaleUp) + "%";
	
							// The first label wider than 30 pixels moves the label column 5 pixels
							// left, once per paint.
							if(this.paint.measureText(valueLabel) > 30 && firsttime)
							{
								w = w - 5;
								firsttime = false;
							}
							
							// A label and its grid line are skipped when they would sit within one
							// text height of the last drawn one.
							if(Math.abs((lastLabelY-lineY)) >= this.paint.getTextSize())
							{
								c.drawText(valueLabel, w, this.topSpace + lineY, this.paint);
								this.paint.setColor(this.axisGridLinesColor);
								c.drawLine(this.cSpace.scrollX, this.topSpace + lineY, this.cSpace.scrollX + this.cSpace.getChartWidth(), this.topSpace + lineY, this.paint);
								this.paint.setColor(yAxisColor);
								lastLabelY = lineY;
							}
						}
					}
					
					// Lines below the reference value
					
					divy = -divy;
					
					// Negating divy makes the same step walk downward. The walk starts one step
					// below ref so the 0% line is not drawn twice.
					for(value = ref + ref*divy; value >= ref*(low - low * 0.1); value += (divy * ref))
					{
						if(value <= this.cSpace.upperY && value >= this.cSpace.lowerY)
						{
							lineY = this.cSpace.mapToYAxis(value);
								
							valueLabel = Formatter.roundToString(((value-ref)/ref) * 100, scaleUp) + "%";
							
							if(Math.abs((lastLabelY-lineY)) >= this.paint.getTextSize())
							{
								c.drawText(valueLabel, w + 3, this.topSpace + lineY, this.paint);
								this.paint.setColor(this.axisGridLinesColor);
								c.drawLine(this.cSpace.scrollX, this.topSpace + lineY, this.cSpace.scrollX + this.cSpace.getChartWidth(), this.topSpace + lineY, this.paint);
								this.paint.setColor(yAxisColor);
								lastLabelY = lineY;
							}						
						}
					}
					
				}else{
					
					// Walks down from upperY by divy for up to nLines + 1 lines and stops once a
					// line falls more than SPACE pixels below the chart.
					for(int i = 0; i <= nLines; i++)
					{
						lineY = this.cSpace.mapToYAxis(value); 
					
						// On a logarithmic scale a zero value is replaced by lowerY. The
						// replacement affects the label and the following steps, not the already
						// mapped lineY.
						if(value == 0 && this.cSpace.getUseLogarithmic())
						{
							value = this.cSpace.lowerY;
						}
					
						if(lineY - SPACE > this.cSpace.getChartHeight() + this.topSpace)
							break;
		
						// Steps of 1 or more abbreviate large values: 2,500,000 is divided to 2.5
						// with an M suffix, and 2,500 to 2.5 with a K suffix. Smaller steps keep 4
						// decimals below 0.01 and 2 otherwise.
						if(divy >= 1.0)
						{
							if(value > 1000000)
								valueLabel = Formatter.roundToString(value/1000000, 2, true) + "M";
							else if(value > 1000)
								valueLabel = Formatter.roundToString(value/1000, 2, true) + "K";
							else
								valueLabel = Formatter.roundToString(value, 2);
						}					
						else if(divy < 0.01)
							valueLabel = Formatter.roundToString(value, 4);
						else
							valueLabel = Formatter.roundToString(value, 2);
						
						if(this.paint.measureText(valueLabel) > 30 && firsttime)
						{
							w = w - 5;
							firsttime = false;
						}
					
						//Centers the text near the grid line
						float y = this.topSpace + lineY + 5;
					
						// Here overlap is judged by the bottom of the previous label, and only the
						// label is skipped. The grid line is always drawn.
						if(lastLabelBottom == 0 || y > lastLabelBottom)
						{
							c.drawText(valueLabel, w + 3, y, this.paint);
							lastLabelBottom = y + paint.getTextSize();
						}
						
						this.paint.setColor(this.axisGridLinesColor);
						
						c.drawLine(this.cSpace.scrollX, this.topSpace + lineY, this.cSpace.scrollX + this.cSpace.getRealChartWidth(), this.topSpace + lineY, this.paint);
						this.paint.setColor(yAxisColor);
						value -= divy;
					}
				}
		
				this.paint.setStrokeWidth(1);
				this.paint.setColor(this.axisGridLinesColor);	
				
				int rightLimit = this.cSpace.scrollX + this.cSpace.getRealChartWidth();
				
				// lines holds bar indices. Each one is mapped to its x and drawn as a full-height
				// vertical grid line when it falls inside the visible range.
				for(int i = 0; i < lines.size(); i++)
				{
					int xval = this.cEngine.mapToXAxis(this.cEngine.mainBars.get((Integer) lines.get(i)));
					
					if(xval >= this.cSpace.scrollX && xval <= rightLimit)
						c.drawLine(xval, this.topSpace + this.cSpace.getChartHeight() + this.cSpace.getFullStudyHeight() + 5, xval, this.topSpace, this.paint);
				}
				
				this.paint.setPathEffect(null);
				this.paint.setColor(this.xAxisColor);	
				this.paint.setTextSize(xAxisFontSize);
				
				if(includeXAxis)
				{
					// Draw X axis labels
					for(int i = 0; i < labels.size(); i += 2)
					{
						// Even entries are bar indices and odd entries are label text, hence the
						// step of 2. A label exactly at scrollX is left out.
						int xval= this.cEngine.mapToXAxis(this.cEngine.mainBars.get((Integer) labels.get(i)));
					
						if(xval > this.cSpace.scrollX && xval <= rightLimit)
						{
							String label = (String) labels.get(i + 1);
							c.drawLine(xval, this.topSpace + this.cSpace.getRealChartHeight(), xval, this.topSpace + this.cSpace.getRealChartHeight() - 7, this.paint);
							c.drawText(label, xval + 1, this.topSpace + this.cSpace.getRealChartHeight() + xAxisFontSize + 3 * dm.density, this.paint);
						}
					}
				
					// Draw X axis dividers with rotated labels
					for (int i = 0; i < dividers.size(); i += 2) 
					{
						int xval = this.cEngine.mapToXAxis(this.cEngine.mainBars.get((Integer) dividers.get(i)));
						String label = (String) dividers.get(i + 1);
						c.drawLine(xval, this.topSpace + this.cSpace.getRealChartHeight(), xval, this.topSpace + this.cSpace.getRealChartHeight() - 30, this.paint);
						// Rotating 270 degrees about the text anchor makes the divider label read
						// upward. save and restore keep the rotation from affecting later drawing.
						c.save();
						c.rotate(270f, xval + this.paint.getTextSize(), this.topSpace + this.cSpace.getRealChartHeight() - 2 + 5);
						c.drawText(label, xval + this.paint.getTextSize(), this.topSpace + this.cSpace.getRealChartHeight() - 2 + 5, this.paint);
						c.restore();
					}
				}
				
				// Draw axis lines			
				c.drawLine(0, this.cSpace.getRealChartHeight() + this.topSpace, this.cSpace.getChartWidth(), this.cSpace.getRealChartHeight() + this.topSpace, this.paint);
	
				// Leaves the shared Paint black after painting.
				this.paint.setColor(Color.BLACK);
			}
		}
	}
	
	public void setYAxisColor(int color)
	{
		this.yAxisColor = color;
	}
	
	public void setXAxisColor(int color)
	{
		this.xAxisColor = color;
	}
	
	public void setYAxisFontSize(float size)
	{
		this.yAxisFontSize = size;
	}
	
	public void setXAxisFontSize(float size)
	{
		this.xAxisFontSize = size;
	}
	
	public void setAxisGridLinesColor(int color)
	{
		this.axisGridLinesColor = color;
	}
	
	public void setBackgroundSymbolFontSize(float size)
	{
		this.backgroundSymbolFontSize = size;
	}
	
	public void setBackgrundSymbolFontColor(int color)
	{
		this.backgroundSymbolFontColor = color;
	}

	public void setSymbol(String symbol)
	{
		this.symbol = symbol;
	}

	@Override
	public ChartIndicatorSettings getDefaultSettings(Context context)
	{
		return new AxisChartPainter.AxisIndicatorSettings(context);
	}
	
	/**
	 * The axis layer has no user parameters, so its settings carry an empty parameter array.
	 */
	private class AxisIndicatorSettings extends UpperChartIndicatorSettings
	{
		public AxisIndicatorSettings(Context context)
		{
			super(context, R.string.axisPref);
		}

		@Override
		protected ChartParameter<?>[] getDefaultChartParameters(Context context)
		{
			return new ChartParameter[]{};
		}
	}
}
