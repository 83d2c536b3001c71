package com.drabenex.stockcharts.painters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.FloatMath;

import com.drabenex.android.stockcharts.R;
import com.drabenex.stockcharts.core.AxisType;
import com.drabenex.stockcharts.core.ChartBar;
import com.drabenex.stockcharts.core.ChartEngine;
import com.drabenex.stockcharts.core.ChartIndicatorSettings;
import com.drabenex.stockcharts.core.ChartParameter;
import com.drabenex.stockcharts.core.MetaChartBar;
import com.drabenex.stockcharts.core.ScaleType;
import com.drabenex.stockcharts.core.UpperChartIndicatorSettings;
import com.drabenex.stockcharts.layers.AChartLayer;
import com.drabenex.stockcharts.util.Formatter;

/**
 * Pintor de grafico para volumen.
 */
public class VolumeChartPainter extends AChartLayer {
	private int color;
	public long maxVolume;
	private Paint paint = new Paint();
	/**
	 * Dash pattern of 2 px drawn and 2 px skipped, with phase 10. It is used only for the
	 * reference lines and is cleared before the labels are drawn.
	 */
	private DashPathEffect dashLine = new DashPathEffect(new float[]{2,2}, 10);
	
	public VolumeChartPainter(ChartEngine cSettings, Context context) {
		super(cSettings, context);
	}
	
	
	/**
	 * Pinta el eje de volumen y las barras de volumen
	 * @param c
	 * @param paintAxis
	 */
	@Override
	public void paintChart(Canvas c, boolean paintAxis) {
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
	
		if (paintAxis) {
			paintVolumeAxis(c);
		}
		// The axis is stroked, but the bars are filled, so the style switches after the axis is
		// painted.
		paint.setStyle(Paint.Style.FILL);
		for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex; i++) {
			MetaChartBar metaBar = cEngine.metabars[i];
			paintVolumeBar(c, metaBar);
		}
	}
	

	@Override
	public void checkLimits() {
		// Only the visible range [startDrawIndex, endDrawIndex) is scanned, so bar heights scale
		// to the tallest visible bar. This must run before paintChart, since every height is
		// divided by maxVolume.
		maxVolume=0;
		for (int i = cEngine.startDrawIndex; i < cEngine.endDrawIndex; i++) {
			ChartBar bar = cEngine.metabars[i];
			if (bar.getVolume() > maxVolume) {
				maxVolume = bar.getVolume();
			}
		}
	}

	private void paintVolumeAxis(Canvas c) {
		float maxRectHeight;
		float spaceBetween = cSpace.heightY / cSpace.xDiv;
		if (cSpace.getAxisType() == AxisType.PERCENTAGE) {
			spaceBetween = (cSpace.heightY) / (cSpace.pxDiv * cSpace.getReferenceY());
		} 
		float yDiv = cSpace.getChartHeight() / spaceBetween;

		maxRectHeight = getVolumeHeight(maxVolume);	
		
		// Example: yDiv 50 and maxRectHeight 100 give ceil(125 / 50) = 3 reference lines.
		int nVolumeReferences = (int) FloatMath.ceil(((yDiv / 2.0f) + maxRectHeight) / yDiv);
		//No volvemos a dibujar mas de 3 referencias
		if (nVolumeReferences > 3) nVolumeReferences = 3;

		//TODO No hay volumenes para mostrar (volumne negativo por ejemplo)?

		//Ojo con esta cuenta. Hay que poner el maxVolume de tal forma que quede lindo (con el break y multiplos)
		float yValue =  yDiv * spaceBetween - yDiv/2;
		if (cSpace.getAxisType() == AxisType.PERCENTAGE) {
			float ref = cSpace.getReferenceY();
			float low = cSpace.pLowerY;
			float div = cSpace.pxDiv;
			yValue = ref - (ref * div);
			// Steps down by ref * div until just past the lower bound (90% of pLowerY times ref,
			// or lowerY). The step added back afterwards lands on the lowest gridline that is
			// still in range.
			while(!(yValue < ref * (low - low * .1))
					&& !(yValue < cSpace.lowerY)) {
				yValue -= (ref * div);
			}
			//Le vuelvo a sumar el ultimo valor para que cuadre
			yValue += (ref * div);
			//Dejo en pixeles
			yValue = cSpace.mapToYAxis(yValue, false) - yDiv/2;
		}
		// Volume at pixel yValue, measured up from the chart bottom with the same linear scale as
		// the bars.
		long value = (long) (((maxVolume * (cSpace.getChartHeight() - (yValue) )) / maxRectHeight));
		
		long volumeValue = 0l;
		for (int i = 0; i < nVolumeReferences; i++) {
			float y = yValue - i * yDiv;
			
			// Si hay porcentaje, mapeo a pixeles, sino sumo (no mult porque sino me queda invertida la escala)
			if (cSpace.getAxisType() == AxisType.PERCENTAGE) {
				volumeValue = (long) (((maxVolume * (cSpace.getChartHeight() - (y) )) / maxRectHeight));
			} else {
				// For i = 0, 1, 2 this gives value, 3 * value and 5 * value.
				volumeValue = value + (i * 2)*value;
			}
			//Si estoy por encima del 65% no estoy en el ultimo volumen, asi que lo tiro
			if (y >= 0.65 * cSpace.getRealChartHeight() || i == 0) {
				paint.setPathEffect(dashLine);
				c.drawLine(cSpace.scrollX, (int)y, cSpace.scrollX + cSpace.getRealChartWidth(), (int)y, paint);
				// On a logarithmic scale only the first reference gets a label.
				if((cSpace.getScaleType() != ScaleType.LOGARITHMIC || i <= 0) ) {
					String s = null;
					
					if (volumeValue >= 1000000) {
						// The string only marks which precision the next line passes: 0 decimals
						// for 1000M or more, otherwise 1. The literal "" is interned, so the ==
						// check matches.
						s = (volumeValue / 1000000) >= 1000 ? "" : "1";
						s = Formatter.roundToString(volumeValue / 1000000f, s==""?0:1);
						s += "M";
					}	else if (volumeValue >= 1000) {
						s = Formatter.roundToString(volumeValue / 1000f,0);
						s += "K";
					} else {
						s = Formatter.roundToString(volumeValue, 0);
					}
					
					// Clears the dash effect so the label text is not drawn dashed.
					paint.setPathEffect(null);
					c.drawText(
							s,
							cSpace.scrollX + cSpace.getRealChartWidth() + 3,
							y + paint.getTextSize()/2 - 2,
							paint);
				}
			}
		}
	}
	
	
	/**
	 * A bar at maxVolume gets a quarter of the chart height. Example: volume 1,000,000, maxVolume
	 * 2,000,000 and height 400 give 0.5 * 400 * 0.25 = 50 px, truncated to int.
	 */
	private int getVolumeHeight(long volume) {
		return (int) (((float) volume / maxVolume) * cSpace.getChartHeight() *
				0.25);
	}

	/**
	 * Grafica la barra de volumen de la barra diaria
	 * @param c
	 * @param metaBar
	 */
	private void paintVolumeBar(Canvas c, MetaChartBar metaBar) {
		float volumeYval = getVolumeHeight(metaBar.getVolume());
		float volumeRectWidth = metaBar.getEndX() - metaBar.getStartX();		
		float volumeXval = metaBar.getStartX();
		// The bar takes the middle 60% of its slot. Example: a 10 px slot starts at +2 and is 6 px
		// wide. The width never goes below 1 px.
		volumeXval += (volumeRectWidth * 0.2);
		volumeRectWidth *= 0.6;
		if (volumeRectWidth < 1) volumeRectWidth = 1;

		// Bars grow upward from the chart bottom.
		c.drawRect(
				volumeXval, 
				cSpace.getChartHeight() - volumeYval,
				volumeXval + volumeRectWidth,
				cSpace.getChartHeight(), paint);
	}

	public void setColor(int color) {
		this.color =color;
	}


	@Override
	public ChartIndicatorSettings getDefaultSettings(Context context) {
		return new VolumeCIndicatorSettings(context);
	}
        
    public static class VolumeCIndicatorSettings extends UpperChartIndicatorSettings {

        public VolumeCIndicatorSettings(Context c) {
                super(c, R.string.volumeCPref, true);
        }

        @Override
        protected ChartParameter<?>[] getDefaultChartParameters(Context c) {
                return new ChartParameter[] {};
        }

		@Override
		public boolean isUpperIndicator() {
			return true;
		}
	}
}
