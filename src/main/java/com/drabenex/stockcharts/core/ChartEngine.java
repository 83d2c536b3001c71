package com.drabenex.stockcharts.core;

import android.util.FloatMath;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Esta clase es la responsable de realizar todos los cálculos necesarios para y mediante la
 * ChartSpace dibujar el grafico.
 */
public class ChartEngine {
	
	public static final double AFTERMARKET_HOUR = 20.0;
	public static final double CLOSE_HOUR = 16.0;
	/**
	 * 9.5 hours, so 3600 * OPEN_HOUR = 34200 seconds after midnight.
	 */
	public static final double OPEN_HOUR = 9+(1/2d);
	public static final double PREMARKET_HOUR = 8.0;
	
	private boolean automaticHour;
	
	private List<ChartBar> compareBars;
	private int compareEndDrawIndex;
	public MetaChartBar[] compareMetabars;
	private int compareStartDrawIndex;
	
	private String compareSymbol;
	
	/**
	 * Fin de dia (segundos)
	 */
	public int dayEnd;
	/**
	 * Segundos por cada dia
	 */
	public int daySeconds;
	/**
	 * Inicio de dia
	 */
	public int dayStart;
	/**
	 * Indice de la ultima meta barra con actividad dentro del rango de calculo
	 */
	public int endCalcIndex;
	/**
	 * Indice de la ultima meta barra que se dibuja
	 */
	public int endDrawIndex;
	private int endingHour;
	
	/**
	 * Frecuencia correspondiente al periodo
	 */
	private int frequency;
	
	/**
	 * Indice de la ultima barra de precio con actividad
	 */
	public int lastActiveBar;
	
	private int lastSecuentialDay;
	/**
	 * todas las barras de precio
	 */
	public List<ChartBar> mainBars;
	
	/**
	 * todos las barras plottables
	 */
	public MetaChartBar[] metabars;
	
	private List<MetaChartBar> metas;
	
	/**
	 * El amount para el periodo (para el 3d este sería 3)
	 */
	private int periodAmount;
	/**
	 * El pedido del usuario para el periodo (1m = 1 mes, 1d=un dia etc)
	 */
	private String periodString = "1d";
	/**
	 * Tipo de periodo (month,year...)
	 */
	private PeriodType periodType = PeriodType.MONTHS;
	
	private int realDayEnd;
	
	private int realDayStart;
	private int refIndex;
	
	/**
	 * Numero de dia maximo incluido
	 */
	public int secuentialDayEnd;
	
	/**
	 * Numero de dia minimo incluido
	 */
	private int secuentialDayStart;
	
	/**
	 * Indice de inicio de computo para grupo de barras (datos)
	 */
	public int startCalcIndex;
	/**
	 * Indice de inicio de dibujo
	 */
	public int startDrawIndex;
	private int startingHour;
	
	/**
	 * Dias del periodo, se usan como referencia para decidir la cantidad de
	 * metabarras
	 */
	public int timelapseInDays;
	
	/**
	 * Espacio del grafico
	 */
	private ChartSpace chartSpace;
	
	/**
	 * One regular session, CLOSE_HOUR - OPEN_HOUR = 6.5 h = 23400 s; it serves as a trading day
	 * for MONTHS and YEARS frequencies.
	 */
	private int fullDaySeconds = 23400;
	private long todayRealDay;
	
	/**
	 * Construye un grafico
	 * @param verticalOffset Desplazamiento vertical del grafico
	 * @param sideOffset Desplazamiento lateral del grafico
	 */
	public ChartEngine(int verticalOffset, int sideOffset) {
		chartSpace = new ChartSpace(verticalOffset, sideOffset);
		// Whole UTC days since the epoch; updateChart compares it with bar real days.
		todayRealDay = (new Date()).getTime()/1000/60/60/24;
	}
	
	public boolean hasData() {
		return mainBars != null && mainBars.size()>0;
	}
	
	public void reset() {
		mainBars = null;
	}
	private void determineDayLimits() {
		// Seconds after midnight. Automatic hours give 28800 or 34200; manual startingHour and
		// endingHour are already in seconds.
		dayStart = (int)(automaticHour ? 3600*(includePreMarket?PREMARKET_HOUR:OPEN_HOUR) : startingHour);
		dayEnd = (int)(automaticHour ? 3600*(includeAfterMarket?AFTERMARKET_HOUR:CLOSE_HOUR) : endingHour);
		daySeconds = dayEnd - dayStart;
		
		// realDayStart is non-zero only for periods longer than five days. The scans assume
		// mainBars is non-empty and sorted by real day, and they stop at the last bar if no bar
		// reaches the limit.
		if(realDayStart != 0) {
			int i=0;
			while(i<mainBars.size()-1 && mainBars.get(i).getRealDay()<realDayStart) {
				i++;
			}
			
			setSecuentialDayStart(mainBars.get(i).getSecuentialDay());
			while(i<mainBars.size()-1 && mainBars.get(i).getRealDay()<realDayEnd) {
				i++;
			}
			
			secuentialDayEnd = mainBars.get(i).getSecuentialDay();
		}
		
		// Example: three sequential days of 23400 s each give 70200 s across the x axis.
		chartSpace.setSecondsTotal((secuentialDayEnd-getSecuentialDayStart()+1)*daySeconds);
	}

	/**
	 * Refresca todos los calculos y transforma cada barra del timeseries a pixeles
	 */
	public void refreshSettings() {
		if(hasData()) {
			// Day limits must come first, because mapToXAxis inside createMetaInfo reads dayStart,
			// daySeconds and the seconds total.
			determineDayLimits();
			metabars = createMetaInfo(mainBars, true);
			
			if(compareBars!=null) {
				int mainStartCalc = startCalcIndex, mainEndCalc = endCalcIndex, mainLastActive = lastActiveBar;
				compareMetabars = createMetaInfo(compareBars, false);
				startCalcIndex = mainStartCalc;
				endCalcIndex = mainEndCalc;
				lastActiveBar = mainLastActive;
			}
			
			// This sets startDrawIndex and endDrawIndex, which calculatePercentageValues reads.
			updateXLimits();
			
			if(periodType == PeriodType.DAYS || periodType == PeriodType.INTRADAY) {//Es una calculacion solo para intradia
				// -1 means no bar of the last day is in view, so the first metabar is used
				// instead.
				if(refIndex == -1) {
					refIndex = 0;
				}
				
				if(compareBars!= null) {
					calculatePercentageValues(metabars,refIndex);
					calculatePercentageValues(compareMetabars,getRefIndexCompareBars());
				}
				
				chartSpace.setReferenceY(metabars[refIndex].getOpen());
			} else {
				if(metabars.length>0)
					chartSpace.setReferenceY(metabars[0].getOpen());
			}
		}
	}
	
	/**
	 * Index of the first compare metabar inside the session hours of the last day, or -1.
	 */
	private int getRefIndexCompareBars() {
		int i = 0;
		for(MetaChartBar meta : compareMetabars) {
			if(meta.getTime() >= dayStart && meta.getTime() <= dayEnd && meta.getSecuentialDay() == secuentialDayEnd) 
				return i;
			
			i += 1;
		}
		
		return -1;
	}

	/**
	 * Divides OHLC in place by the reference open, so the reference open becomes 1. Example: open
	 * 50 and close 55 become 1 and 1.1. This relies on the metabars having been rebuilt just
	 * before; a second pass would divide again.
	 */
	private void calculatePercentageValues(MetaChartBar[] returnedMetabars, int refIndex) {
		if(returnedMetabars!=null && returnedMetabars.length != 0 
		   && metabars!=null && metabars.length != 0 
		   && metabars.length >= startDrawIndex && metabars.length >= endDrawIndex
		   && startDrawIndex >= 0 && endDrawIndex >= 0) {
			refIndex = refIndex < returnedMetabars.length && refIndex != -1 ? refIndex : 0;
			MetaChartBar startDraw = metabars[startDrawIndex];
			MetaChartBar endDraw = metabars[Math.min(endDrawIndex, metabars.length - 1)];
			float ref = returnedMetabars[refIndex].getOpen();
			compareStartDrawIndex = -1;
			compareEndDrawIndex = -1;
			int metaIndex=0;
			for(MetaChartBar meta : returnedMetabars) {
				
				if(compareStartDrawIndex == -1 && 
				   meta.getSecuentialDay() == startDraw.getSecuentialDay() && 
				   meta.getTime() >= startDraw.getTime()) {
					compareStartDrawIndex = metaIndex;
				} else
				if(getCompareEndDrawIndex() == -1 && 
				   meta.getSecuentialDay() == endDraw.getSecuentialDay() && 
				   meta.getTime() <= endDraw.getTime()) {
					compareEndDrawIndex = metaIndex;
				}
				
				meta.setOpen(meta.getOpen() / ref);
				meta.setClose(meta.getClose() / ref);
				meta.setHigh(meta.getHigh() / ref);
				meta.setLow(meta.getLow() / ref);
				
				metaIndex += 1;
			}
		}
	}
	
	/**
	 * Groups source bars into plot bars. Bars are kept until the first metabar with a non-negative
	 * start x, even when they fall outside the filter. For main bars the list is kept in metas so
	 * addMetaInfo can append to it later.
	 */
	private MetaChartBar[] createMetaInfo(List<ChartBar> sourceBars, boolean isMain) {
		int size = sourceBars.size();
		
		List<MetaChartBar> metas = new ArrayList<MetaChartBar>();
		if(isMain) {
			this.metas = metas;
		}
		
		boolean isFirst = true;
		int metaCurrentDayPeriod = 0;
		ChartBar bar;
		MetaChartBar metaBar = new MetaChartBar();
		int i;
		float firstVal = 1f;
		
		startCalcIndex = -1;
		boolean acceptBar;
		
		for(i=0; i<size; i++) {
			// Obtener barra
			bar = sourceBars.get(i);
			
			// Se acepta la barra cuando esta dentro del horario del dia (o el periodo es
			// de mas de 5 dias) y dentro del rango de dias incluidos.
			acceptBar = ((bar.getTime() >= dayStart && bar.getTime() <= dayEnd) || timelapseInDays > 5) &&
						bar.getSecuentialDay() >= secuentialDayStart && bar.getSecuentialDay() <= secuentialDayEnd;
			
			if(acceptBar || startCalcIndex == -1) {
				// For periods of five days or less, a metabar never spans two sequential days.
				if(!isInsideMetabar(bar, metaBar) || (timelapseInDays <= 5 && metaCurrentDayPeriod != bar.getSecuentialDay())) {
					metaBar = new MetaChartBar();
					
					// En los comparativos normalizar los datos dividiendo el primer registro
					if(metas.size() == 1 && compareBars != null) {
						if(periodType == PeriodType.MONTHS || periodType == PeriodType.YEARS)
							firstVal = metas.get(0).getClose();
						
						metas.get(0).setClose(metas.get(0).getClose() /  firstVal);
						metas.get(0).setOpen(metas.get(0).getOpen() /  firstVal);
						metas.get(0).setHigh(metas.get(0).getHigh() /  firstVal);
						metas.get(0).setLow(metas.get(0).getLow() /  firstVal);
					}
					
					metas.add(metaBar);
					
					isFirst = true;
				}
				
				accumMetaValues(bar, metaBar, isFirst, chartSpace.xsize, firstVal);
				isFirst = false;
				metaCurrentDayPeriod = bar.getSecuentialDay();
				
				if(acceptBar || startCalcIndex == -1) {
					// endCalcIndex and lastActiveBar only follow bars with trades.
					if(metaBar.getStartX() >= 0) {
						if(startCalcIndex == -1){
							startCalcIndex = metas.size() - 1;
						}
						
						if(bar.getType() == BarType.BAR_NORMAL) {
							endCalcIndex = metas.size() - 1;
							lastActiveBar = i;
						}
					}
				}
			}
		}
		
		return generateMetaArray(metas);
	}

	/**
	 * Example: MONTHS with frequency 5 gives 117000 / 23400, so 5 days per metabar.
	 */
	private boolean isInsideMetabar(ChartBar bar, MetaChartBar metaBar) {
		if(timelapseInDays <= 5) {
			return bar.getTime() - metaBar.getTime() < chartSpace.periodSeconds;
		} else {
			return bar.getSecuentialDay() - metaBar.getSecuentialDay() < chartSpace.periodSeconds / daySeconds;
		}
	}
	
	public void setCompareData(List<ChartBar> compareBars, String compareSymbol) {
		this.compareSymbol = compareSymbol;
		this.compareBars =  compareBars;
	}
	
	public void removeCompareData() {
		compareBars = null;
		compareMetabars = null;
		compareSymbol = null;
	}
	

	private MetaChartBar[] generateMetaArray(List<MetaChartBar> _metas) {
		MetaChartBar[] resultbars = new MetaChartBar[_metas.size()];
		
		for(int i=0; i<resultbars.length; i++) {
			resultbars[i] = _metas.get(i);
		}
		return resultbars;
	}
	
	/**
	 * endDrawIndex is exclusive: one past the last visible bar with trades.
	 */
	public void updateXLimits() {
		if(metabars!=null) {
			startDrawIndex = -1;
			endDrawIndex = 0;
			refIndex = -1;
			int size = metabars.length;
			for(int i=0; i<size; i++) {
				MetaChartBar bar = metabars[i];
				if(((bar.getTime() >= dayStart && bar.getTime() <= dayEnd) || timelapseInDays > 5) && 
				   bar.getSecuentialDay() >= getSecuentialDayStart() && bar.getSecuentialDay() <= secuentialDayEnd && 
				   chartSpace.isInZoom(bar.getStartX()) ) {
					if(refIndex == -1 && bar.getSecuentialDay() == secuentialDayEnd) {
						refIndex = i;
					}
					
					if(startDrawIndex == -1) {
						// Also takes the previous bar so that a bar partly left of the view is
						// drawn.
						if(i>0 && metabars[i-1].getStartX()<bar.getStartX()){
							startDrawIndex = Math.max(i-1,0);
						} else {
							startDrawIndex = i;
						}
					}
					
					if(bar.getType() == BarType.BAR_NORMAL) {
						endDrawIndex = i+1;
					}
				}
			}
			
			if(endDrawIndex == size) {
				endDrawIndex = size;
			}
			
			if(startDrawIndex == -1){
				startDrawIndex=0;
			}
		}
	}
	
	/**
	 * High starts at 0 and Float.MAX_VALUE marks an unset open or low. The first bar with trades
	 * replaces both. Amount counts the source bars merged.
	 */
	private void accumMetaValues(ChartBar bar, MetaChartBar metaBar, boolean isFirst, int period, float firstVal) {
		if(compareBars == null)
			firstVal = 1f;
		
		if(isFirst) {
			metaBar.setTime(bar.getTime());
			metaBar.setSecuentialDay(bar.getSecuentialDay());
			metaBar.setOpen(bar.getOpen() /  firstVal);
			metaBar.setStartX(mapToXAxis(metaBar));
			metaBar.setHigh(0);
			metaBar.setLow(bar.getLow() /  firstVal);
			if(bar.getType() == BarType.BAR_NOACTIVITY){
				metaBar.setOpen(Float.MAX_VALUE);
				metaBar.setLow(Float.MAX_VALUE);
				metaBar.setHigh(0);
			}
		}
		
		metaBar.setEndX(metaBar.getStartX() + period/2);
		metaBar.setVolume( metaBar.getVolume() + bar.getVolume() );
		
		if(bar.getType() != BarType.BAR_NOACTIVITY) {
			metaBar.setType(BarType.BAR_NORMAL);
			
			if(metaBar.getOpen() == Float.MAX_VALUE)
				metaBar.setOpen(bar.getOpen() /  firstVal);
			
			if(bar.getLow() /  firstVal < metaBar.getLow())
				metaBar.setLow(bar.getLow() /  firstVal);
			
			if(bar.getHigh() /  firstVal > metaBar.getHigh())
				metaBar.setHigh(bar.getHigh() /  firstVal);
			
			metaBar.setClose(bar.getClose() /  firstVal);
		}
		
		metaBar.setAmount(metaBar.getAmount()+1);
	}

	public int getFrequencyForPeriod() {
		return frequency;
	}

	/**
	 * Segun el período se genera la frecuencia y se establece el rango de fechas que se
	 * mostrara en el gráfico.
	 * @param type Período que se usará para establecer la frecuencia.
	 * @param amount Cantidad de los min/días/meses/años
	 * @param frequency Frecuencia
	 */
	public void setPeriod(PeriodType type, int amount, int frequency, boolean refreshSettings) {
		this.frequency = frequency;
		int days=1;
		periodType = type;
		periodAmount = amount;
		
		//Se define el nombre con el que mostrará el usuario el período
		//y los segundos del gráficos
		
		switch(type) {
		case INTRADAY:
			periodString = "1d";
			// Frequency is in minutes here, so 5 gives 300 s per metabar.
			chartSpace.setPeriodSeconds(frequency*60);
			days=1;
			break;
		case DAYS:
			periodString = amount + "d";
			chartSpace.setPeriodSeconds(frequency*60);
			days = amount;
			break;
		case MONTHS:
			periodString = amount + "m";
			// Frequency is in trading days here, so 5 gives 117000 s.
			chartSpace.setPeriodSeconds(fullDaySeconds*frequency);
			// Rough span: 3m gives 93 days and 1y gives 365.
			days = amount * 31;
			break;
		case YEARS:
			periodString = amount + "y";
			chartSpace.setPeriodSeconds(fullDaySeconds*frequency);
			days = amount * 365;
			break;
		}
		
		setPeriodInfo(days, refreshSettings);
	}
	
	public int getFrequency() {
		switch(periodType) {
			case MONTHS:
				
			case YEARS:
				// Inverse of setPeriod; MONTHS falls through to YEARS.
				return chartSpace.periodSeconds / fullDaySeconds;
			case INTRADAY:
			case DAYS:
				return chartSpace.periodSeconds / 60;
			default:
				return 1;
		}
	}
	
	public void setPeriodInfo(int days, boolean refreshSettings) {
		timelapseInDays = days;
		long time;
		// Intraday shows only the last sequential day. Its window follows the time of the last
		// active bar.
		if(periodType == PeriodType.INTRADAY) {
			if(mainBars!=null) {
				calcLastActiveBar();
				
				setSecuentialDayStart(lastSecuentialDay);
				secuentialDayEnd = lastSecuentialDay;
				
				if(mainBars.size()>lastActiveBar) {
					time = mainBars.get(lastActiveBar).getTime();
					automaticHour = false;
					if(time < 3600*12) {
						startingHour = 3600*8;
						endingHour = 3600*12;
						includePreMarket = true;
						includeAfterMarket = false;
					} else if(time > 3600*16){
						startingHour = (int)(3600*OPEN_HOUR);
						// Rounds up to the next full hour. Example: 17:20 (62400 s) ends at 18:00
						// (64800 s).
						endingHour = (int)(FloatMath.ceil(time/3600f) * 3600);
						includePreMarket = false;
						includeAfterMarket = true;
					} else {
						automaticHour = true;
						includePreMarket = false;
						includeAfterMarket = false;
					}
				} else {
					automaticHour = true;
					includePreMarket = false;
					includeAfterMarket = false;
				}
			} 
		} else {
			if(days<=5) {
				setSecuentialDayStart(0);
				secuentialDayEnd = lastSecuentialDay;
				automaticHour = true;
				includePreMarket = false;
				includeAfterMarket = false;
			} else {
				includePreMarket = false;
				includeAfterMarket = false;
			}
		}
		
		if(days<=5){
			if(periodType != PeriodType.INTRADAY || mainBars == null)
				automaticHour = true;
			realDayStart = 0;
		} else {
			automaticHour = true;
			// Tomorrow's epoch day, so today is included; the start lies `days` days earlier.
			realDayEnd = (int)((new Date()).getTime()/3600/24/1000)+1;
			realDayStart = realDayEnd-days;
		}
		
		if(refreshSettings)
			refreshSettings();
	}
	
	/**
	 * If no bar has trades, lastActiveBar keeps its previous value.
	 */
	private void calcLastActiveBar() {
		for(int i=mainBars.size()-1; i>=0; i--) {
			if(mainBars.get(i).getType() == BarType.BAR_NORMAL) {
				lastActiveBar = i;
				break;
			}
		}
	}

	/**
	 * Actualiza el ultimo dia, con datos enviados por el streaming
	 * @param bar
	 */
	public boolean updateChart(ChartBar bar) {
		boolean ret = false;
		int t = (int)bar.getTime();
		
		if(mainBars!=null && metabars!=null) {
			long newVol = bar.getVolume();
			float last = bar.getClose();
			for(int i=lastActiveBar; i<mainBars.size(); i++) {
				ChartBar b = mainBars.get(i);
				
				if(b.getType() == BarType.BAR_NOACTIVITY) {
					b.setOpen(last);
					b.setHigh(last);
					b.setLow(last);
					b.setClose(last);
					b.setVolume((int) newVol);
					b.setType(BarType.BAR_NORMAL);
					ret = addMetaInfo(b, newVol, true);
					break;
				} else if( b.getTime() >= t || b.getRealDay()>todayRealDay) { //es mas nuevo que los datos de hoy?
					lastActiveBar = i;
					accumBarValues(b, last, newVol);
					ret = addMetaInfo(b, newVol, false);
					break;
				}
			}
		}
		
		return ret; //necesita refrescarse?
	}

	/**
	 * Uses the previous metabar if the tick is within periodSeconds of it. If no next metabar
	 * exists, it appends a new one and rebuilds the array. Otherwise it uses the next metabar.
	 * Requires createMetaInfo to have run on the main bars.
	 */
	private boolean addMetaInfo(ChartBar barInfo, long newv, boolean newBar) {
		int lastIdx = Math.min(endCalcIndex, metabars.length);
		MetaChartBar metaBar;

		if(lastIdx>0 && ((barInfo.getTime() - metabars[lastIdx-1].getTime()) < chartSpace.periodSeconds) ) { //aún son del mismo grupo?
			metaBar = metabars[lastIdx-1];
		} else if(lastIdx<=0 || lastIdx>=metabars.length) { //no hay metabarra siguiente asique toca crear una nueva
			metaBar = new MetaChartBar();
			
			accumMetaValues(barInfo, metaBar, true, chartSpace.xsize, 1);
			metas.add(metaBar);
			metabars = generateMetaArray(metas);
			endCalcIndex++;
			endDrawIndex++;
			
			return true;
		} else { //se usa la metabarra siguiente
			metaBar = metabars[lastIdx];
		}
		
		boolean r = false;

		accumBarValues(metaBar, barInfo.getClose(), newv);
		
		metaBar.setEndX(metaBar.getStartX() + chartSpace.xsize/2);
		
		if(metaBar.getType() == BarType.BAR_NOACTIVITY) {
			r=true;
			metaBar.setType(BarType.BAR_NORMAL);
		}
		
		if(newBar){
			metaBar.setAmount(metaBar.getAmount()+1);
		}
		
		return r;
	}

	private void accumBarValues(ChartBar bar, float lastPrice, long newVolume) {
		if(bar.getOpen() == Float.MAX_VALUE) {
			bar.setOpen(lastPrice);
		}
		
		bar.setClose(lastPrice);
		if(bar.getHigh() < lastPrice) {
			bar.setHigh(lastPrice);
		}
		
		if(bar.getLow() > lastPrice) {
			bar.setLow(lastPrice);
		}
		
		bar.setVolume(bar.getVolume()+newVolume);  
	}

	/**
	 * @param bars
	 * @param fillBars si es true completar las barras segun el dia
	 */
	public void setBars(List<ChartBar> bars, boolean fillBars, boolean refreshSettings) {
		boolean isFirstSet = mainBars == null;
		mainBars = bars;
		
		if(fillBars) {
			// Completa el ultimo dia con barras sin actividad, una por minuto
			int len = mainBars.size();
			if(len>0) {
				lastSecuentialDay = mainBars.get(len-1).getSecuentialDay();
			}
			
			if(mainBars.size()>0) {
				ChartBar lastTemp = mainBars.get(mainBars.size()-1);
				if(lastTemp.getSecuentialDay()==lastSecuentialDay) {
					long tempTime = lastTemp.getTime();
					// Example: last bar at 15:00 (54000 s) adds 300 one-minute bars, from 54060 to
					// 71940.
					if(tempTime < 3600*AFTERMARKET_HOUR) { //20 hrs
						
						for(long k=tempTime+60; k<3600*AFTERMARKET_HOUR; k+=60) {
							ChartBar cb = new ChartBar();
							cb.setType(BarType.BAR_NOACTIVITY);
							cb.setTime(k);
							cb.setRealDay(lastTemp.getRealDay());
							cb.setSecuentialDay(lastTemp.getSecuentialDay());
							mainBars.add(cb);
						}
						
					}
				}
			}
		}
		
		// The first data set derives day ranges and hours from the bars; later sets only
		// recalculate.
		if(isFirstSet) {
			setPeriodInfo(timelapseInDays, refreshSettings);
		} else if(refreshSettings){
			refreshSettings();
		}
	}

	/**
	 * Example output: "3m:5d", or "1d:5m" for five days or less.
	 */
	@Override
	public String toString() {
		String p;
		if(timelapseInDays>5) {
			p = chartSpace.periodSeconds/daySeconds + "d";
		} else {
			p = chartSpace.periodSeconds/60 +"m";
		}
		
		return periodString+":"+p;
	}

	public void setSecuentialDayStart(int secuentialDayStart) {
		this.secuentialDayStart = secuentialDayStart;
	}

	public int getSecuentialDayStart() {
		return secuentialDayStart;
	}

	/**
	 * Values are seconds after midnight; if either is null, nothing changes.
	 */
	public void setStartEndHours(Integer startingHour, Integer endingHour) {
		if(startingHour == null || endingHour == null) {
			return;
		}
		
		this.startingHour = startingHour;
		this.endingHour = endingHour;
	}

	/**
	 * Obtiene la ubicación en el eje de x de la barra en el gráfico.
	 * @param bar Meta barra del gráfico. 
	 * @return Lugar en el eje x de la meta barra.
	 */
	public int mapToXAxis(ChartBar bar) {
		// Seconds from the chart start. Example: one day after the start at 10:00 with dayStart
		// 34200 gives 23400 + 1800 + 1 = 25201.
		return chartSpace.mapToXAxis( (bar.getSecuentialDay()-getSecuentialDayStart())*daySeconds + bar.getTime()-dayStart+1 );
	}
	
	public ChartSpace getChartSpace() {
		return chartSpace;
	}

	public void setZoom(float zoom) {
		chartSpace.setZoom(zoom);
	}

	public PeriodType getPeriodType() {
		return periodType;
	}

	public int getPeriodAmount() {
		return periodAmount;
	}

	public boolean isComparing() {
		return compareBars != null;
	}

	public int getCompareEndDrawIndex() {
		return compareEndDrawIndex;
	}

	public int getCompareStartDrawIndex() {
		return compareStartDrawIndex;
	}

	public String getCompareSymbol() {
		return compareSymbol;
	}

	/**
	 * Agrega extended hours
	 */
	public boolean includeAfterMarket;

	/**
	 * Agrega pre hours
	 */
	public boolean includePreMarket;
}
