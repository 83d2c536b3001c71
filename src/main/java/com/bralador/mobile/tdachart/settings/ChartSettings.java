/*
 * Holds one chart's full configuration: the period, style, axis and scale types, an optional
 * comparison string, a close-note flag, settings for every upper and lower indicator, and a
 * frequency for each period. Every value lives in a ChartParameter, and accept walks all of them.
 * The loader, saver and default visitors each cover the whole tree in one pass. getDefaults,
 * loadSettings and saveSettings pair construction with those visitors. Enum-valued settings are
 * stored as ordinals, and their getters turn them back into enums.
 */
package com.bralador.mobile.tdachart.settings;

import android.content.Context;
import android.util.SparseArray;

import com.bralador.mobile.tdachart.R;
import com.bralador.mobile.tdachart.studies.BollingerBandIndicator;
import com.bralador.mobile.tdachart.studies.CCIIndicator;
import com.bralador.mobile.tdachart.studies.DMIIndicator;
import com.bralador.mobile.tdachart.studies.EMAIndicator;
import com.bralador.mobile.tdachart.studies.InlineVolumeIndicator;
import com.bralador.mobile.tdachart.studies.LinearRegressionIndicator;
import com.bralador.mobile.tdachart.studies.MACDIndicator;
import com.bralador.mobile.tdachart.studies.MAEnvelopeIndicator;
import com.bralador.mobile.tdachart.studies.OBVIndicator;
import com.bralador.mobile.tdachart.studies.PreviousCloseIndicator;
import com.bralador.mobile.tdachart.studies.PriceChannelIndicator;
import com.bralador.mobile.tdachart.studies.RSIIndicator;
import com.bralador.mobile.tdachart.studies.SARIndicator;
import com.bralador.mobile.tdachart.studies.SDIndicator;
import com.bralador.mobile.tdachart.studies.SMAIndicator;
import com.bralador.mobile.tdachart.studies.StochasticOscillator;
import com.bralador.mobile.tdachart.studies.UltimateOscillatorIndicator;
import com.bralador.mobile.tdachart.studies.VolumeIndicator;
import com.bralador.mobile.tdachart.studies.WilliamsRIndicator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Contains the settings for a chart.
 *
 */
@SuppressWarnings("unused")
public class ChartSettings implements ChartInfo {

	/**
	 * The period codes run consecutively from 1 to 7. They serve both as values of the period
	 * parameter and as keys of periodFrequencies.
	 */
	public static final int PERIOD_1D = 1;
	public static final int PERIOD_5D = 2;
	public static final int PERIOD_1M = 3;
	public static final int PERIOD_3M = 4;
	public static final int PERIOD_6M = 5;
	public static final int PERIOD_1Y = 6;
	public static final int PERIOD_5Y = 7;

	/**
	 * style, axisType and scaleType hold enum ordinals rather than enums, so they fit
	 * IntegerChartParameter and the int preference type.
	 */
	private IntegerChartParameter style;
	private IntegerChartParameter period;
	private IntegerChartParameter axisType;
	private IntegerChartParameter scaleType;
	/**
	 * Its default is null, meaning no comparison until one is set.
	 */
	private StringChartParameter comparison;
	private BooleanChartParameter showIndicatorCloseNote;
	/**
	 * Each indicator enum maps to its settings object. The setters may replace entries, and accept
	 * visits whatever values are present.
	 */
	private HashMap<UpperIndicator, ChartIndicatorSettings> upperIndicators;
	private HashMap<LowerIndicator, ChartIndicatorSettings> lowerIndicators;

	/**
	 * One frequency parameter per PERIOD_ constant, keyed by that constant.
	 */
	private SparseArray<IntegerChartParameter> periodFrequencies;

	/**
	 * The constructor leaves indicator active flags at false rather than their defaults. reset
	 * reapplies every default, optionally moves the period to PERIOD_3M, and switches on INVOL and
	 * PREV_CLOSE.
	 */
	public static ChartSettings getDefaults(Context context, boolean resetPeriod) {
		return new ChartSettings(context).reset(resetPeriod);
	}

	/**
	 * The method builds fresh objects, then overwrites every value from preferences. Keys never
	 * saved fall back to each parameter's default. It does not force INVOL or PREV_CLOSE on the
	 * way reset does.
	 */
	public static ChartSettings loadSettings(Context context) {
		ChartSettings settings = new ChartSettings(context);
		settings.accept(new ChartInfoLoaderVisitor(context));
		return settings;
	}

	/**
	 * The method writes every parameter, including every indicator's active flag and parameters,
	 * committing once per parameter.
	 */
	public static void saveSettings(ChartSettings settings, Context context) {
		settings.accept(new ChartInfoSaverVisitor(context));
	}

	/**
	 * Creates a Chart Settings object.
	 *
	 * @param context
	 *            The context of the this chart, needed to pull strings from res.
	 */
	public ChartSettings(Context context) {
		// Initialize the general properties
		period = new IntegerChartParameter(context, R.string.periodTypePref, PERIOD_1D, PERIOD_1D, PERIOD_5Y);
		// LINE and ABSOLUTE are both ordinal 0, so the style and axis getters return them until a
		// value is changed or loaded.
		style = new IntegerChartParameter(context, R.string.stylePref, ChartStyle.LINE.ordinal(), 0, ChartStyle.values().length);
		axisType = new IntegerChartParameter(context, R.string.axisTypePref, AxisType.ABSOLUTE.ordinal(), 0, AxisType.values().length);
		scaleType = new IntegerChartParameter(context, R.string.scaleTypePref, ScaleType.LINEAR.ordinal(), 0, ScaleType.values().length);
		// The null default also becomes the getString fallback when the loader finds no saved
		// comparison.
		comparison = new StringChartParameter(context, R.string.comparisonPref, null);
		// The close note is shown by default.
		showIndicatorCloseNote = new BooleanChartParameter(context, R.string.indCloseNotePref, true);

		// Initialize the upper indicators
		upperIndicators = new HashMap<UpperIndicator, ChartIndicatorSettings>();
		// Each indicator's active flag is keyed with "upper." or "lower." plus its resource entry
		// name, as ChartIndicatorSettings builds it, which keeps it apart from the unprefixed
		// general keys.
		upperIndicators.put(UpperIndicator.BOLLINGER, new BollingerBandIndicator.BollingerIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.EMA, new EMAIndicator.EMAIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.LREG, new LinearRegressionIndicator.LRGChartIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.MAENV, new MAEnvelopeIndicator.MAENVIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.PCHANNEL, new PriceChannelIndicator.PriceChannelIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.PSAR, new SARIndicator.PSARIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.SMA, new SMAIndicator.SMAIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.INVOL, new InlineVolumeIndicator.InlineVolumeIndicatorSettings(context));
		upperIndicators.put(UpperIndicator.PREV_CLOSE, new PreviousCloseIndicator.PreviousCloseIndicatorSettings(context));

		// Initialize the lower indicators
		lowerIndicators = new HashMap<LowerIndicator, ChartIndicatorSettings>();
		// The lower map holds one settings object per LowerIndicator constant listed here; its
		// keys are visited in accept and scanned by getSelectedLowerIndicators.
		lowerIndicators.put(LowerIndicator.CCI, new CCIIndicator.CCIIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.DMI, new DMIIndicator.DMIIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.FASTSTOCH, new StochasticOscillator.FastStochasticIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.FULLSTOCH, new StochasticOscillator.FullStochasticIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.MACD, new MACDIndicator.MACDIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.MACDHIST, new MACDIndicator.MACDHISTIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.MACDLINES, new MACDIndicator.MACDLINESIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.OBV, new OBVIndicator.OBVChartIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.RSI, new RSIIndicator.RSIIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.SD, new SDIndicator.SDIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.SLOWSTOCH, new StochasticOscillator.SlowStochasticIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.UO, new UltimateOscillatorIndicator.UOIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.VOLUME, new VolumeIndicator.VolumeCIndicatorSettings(context));
		lowerIndicators.put(LowerIndicator.WILLIAMS, new WilliamsRIndicator.WilliamsIndicatorSettings(context));

		periodFrequencies = new SparseArray<IntegerChartParameter>();
		// The arguments are default, max, then min. The 1D entry defaults to 1 within 1..30, and
		// the 5D entry defaults to 5 within 1..60. These keys carry no prefix.
		periodFrequencies.put(PERIOD_1D, new IntegerChartParameter(context, R.string.frequency1d, 1, 30, 1));
		periodFrequencies.put(PERIOD_5D, new IntegerChartParameter(context, R.string.frequency5d, 5, 60, 1));
		periodFrequencies.put(PERIOD_1M, new IntegerChartParameter(context, R.string.frequency1m, 1, 5, 1));
		periodFrequencies.put(PERIOD_3M, new IntegerChartParameter(context, R.string.frequency3m, 1, 15, 1));
		periodFrequencies.put(PERIOD_6M, new IntegerChartParameter(context, R.string.frequency6m, 1, 30, 1));
		periodFrequencies.put(PERIOD_1Y, new IntegerChartParameter(context, R.string.frequency1y, 1, 45, 1));
		periodFrequencies.put(PERIOD_5Y, new IntegerChartParameter(context, R.string.frequency5y, 1, 180, 1));
	}

	public void setPeriodFrequency(int period, int frequency) {
		// Only the seven PERIOD_ constants are keys; any other period makes SparseArray.get return
		// null and this call throw NullPointerException.
		periodFrequencies.get(period).setValue(frequency);
	}

	public int getFrequencyForPeriod(int period) {
		// The same rule applies: an unknown period returns null from get and throws here.
		return periodFrequencies.get(period).getValue();
	}

	/**
	 * @return the comparison
	 */
	public String getComparison() {
		// The value is null unless a comparison has been set or loaded.
		return comparison.getValue();
	}

	/**
	 * @param comparison
	 *            the comparison to set
	 */
	public void setComparison(String comparison) {
		this.comparison.setValue(comparison);
	}

	/**
	 * @return the showCloseNote
	 */
	public boolean getShowCloseNote() {
		// The Boolean value is unboxed, so it relies on the parameter never holding null.
		return showIndicatorCloseNote.getValue();
	}

	/**
	 * @param showCloseNote
	 *            the showCloseNote to set
	 */
	public void setShowCloseNote(boolean showCloseNote) {
		this.showIndicatorCloseNote.setValue(showCloseNote);
	}

	public ChartIndicatorSettings getUpperIndicatorSettings(UpperIndicator indicator) {
		// The result is null for a constant that has no entry in the map.
		return upperIndicators.get(indicator);
	}

	public void setUpperIndicatorSettings(UpperIndicator indicator, ChartIndicatorSettings settings) {
		// Replacing an entry changes what accept visits, so the new object's values are what get
		// saved.
		upperIndicators.put(indicator, settings);
	}

	public ChartIndicatorSettings getLowerIndicatorSettings(LowerIndicator indicator) {
		// The result is null for a constant that has no entry in the map.
		return lowerIndicators.get(indicator);
	}

	public void setLowerIndicatorSettings(LowerIndicator indicator, ChartIndicatorSettings settings) {
		lowerIndicators.put(indicator, settings);
	}

	/**
	 * @return the style
	 */
	public ChartStyle getChartStyle() {
		// The stored int indexes values(). A value outside 0..3 throws
		// ArrayIndexOutOfBoundsException, and reordering ChartStyle constants changes what saved
		// values mean.
		return ChartStyle.values()[style.getValue()];
	}

	/**
	 * @param style
	 *            the style to set
	 */
	public void setChartStyle(ChartStyle style) {
		// Only the ordinal is kept, so it stays valid only while the enum order is unchanged.
		this.style.setValue(style.ordinal());
	}

	/**
	 * @return the period
	 */
	public int getPeriod() {
		// The value is one of the PERIOD_ codes when it was set through those constants.
		return period.getValue();
	}

	/**
	 * @param period
	 *            the period to set
	 */
	public void setPeriod(int period) {
		this.period.setValue(period);
	}

	/**
	 * Returns the type of y axis we need to draw.
	 *
	 * @return The type.
	 */
	public AxisType getAxisType() {
		// The same ordinal rule applies: 0 is ABSOLUTE, 1 is PERCENTAGE, and any other stored
		// value throws.
		return AxisType.values()[axisType.getValue()];
	}

	/**
	 * Sets the type of y axis to use.
	 *
	 * @param type
	 *            New mode to use.
	 */
	public void setAxisType(AxisType type) {
		// The ordinal is saved as an int preference by the saver visitor.
		axisType.setValue(type.ordinal());
	}

	/**
	 * Gets the type of scale we are drawing.
	 *
	 * @return current scale type.
	 */
	public ScaleType getScaleType() {
		// The stored ordinal indexes ScaleType.values(), so it breaks if that enum is reordered or
		// shrinks.
		return ScaleType.values()[scaleType.getValue()];
	}

	/**
	 * Sets how we will scale the chart.
	 *
	 * @param type
	 *            Type of scale to use.
	 */
	public void setScaleType(ScaleType type) {
		// The ordinal is kept, matching how the getter decodes it.
		scaleType.setValue(type.ordinal());
	}

	public ChartSettings reset(boolean period1M) {
		// Defaults go first, so the overrides below are not wiped by the visitor. This also
		// restores each indicator's activeByDefault value.
		this.accept(new ChartDefaultLoaderVisitor());

		// Despite the parameter's name, a true value selects PERIOD_3M instead of the default
		// PERIOD_1D.
		if (period1M) {
			setPeriod(PERIOD_3M);
		}

		// Active indicators
		getUpperIndicatorSettings(UpperIndicator.INVOL).setActive(true);
		// These two are switched on regardless of the defaults that were just applied.
		getUpperIndicatorSettings(UpperIndicator.PREV_CLOSE).setActive(true);

		// Returning this lets getDefaults chain construction and reset.
		return this;
	}

	@Override
	public void accept(ChartInfoVisitor visitor) {
		// General parameters come first, then indicator groups, then frequencies. The visitors
		// shown treat each parameter independently, so the order does not change their result.
		period.accept(visitor);
		style.accept(visitor);
		axisType.accept(visitor);
		scaleType.accept(visitor);
		comparison.accept(visitor);
		showIndicatorCloseNote.accept(visitor);

		// HashMap iteration order is unspecified, which is harmless here for the same reason.
		for (ChartIndicatorSettings info : upperIndicators.values()) {
			info.accept(visitor);
		}

		for (ChartIndicatorSettings info : lowerIndicators.values()) {
			info.accept(visitor);
		}

		// SparseArray is walked by index with valueAt, because it is not Iterable.
		for (int i = 0; i < periodFrequencies.size(); i++) {
			periodFrequencies.valueAt(i).accept(visitor);
		}
	}

	public int getSelectedFrequency() {
		// Example: with period PERIOD_5D and untouched defaults, this returns 5.
		return getFrequencyForPeriod(getPeriod());
	}

	public HashSet<LowerIndicator> getSelectedLowerIndicators() {
		// A new set is built on each call, so callers may modify it without affecting these
		// settings.
		HashSet<LowerIndicator> enabledLowerIndicators = new HashSet<LowerIndicator>();

		for (Map.Entry<LowerIndicator, ChartIndicatorSettings> upperIndicatorEntry : lowerIndicators.entrySet()) {
			// isActive unboxes the flag's Boolean, so a null active value would throw here.
			if (upperIndicatorEntry.getValue().isActive()) {
				enabledLowerIndicators.add(upperIndicatorEntry.getKey());
			}
		}

		return enabledLowerIndicators;
	}

	public HashSet<UpperIndicator> getSelectedUpperIndicators() {
		// The set is built the same way as the lower set: new on each call and filled with active
		// entries only.
		HashSet<UpperIndicator> enabledUpperIndicators = new HashSet<UpperIndicator>();

		for (Map.Entry<UpperIndicator, ChartIndicatorSettings> upperIndicatorEntry : upperIndicators.entrySet()) {
			if (upperIndicatorEntry.getValue().isActive()) {
				enabledUpperIndicators.add(upperIndicatorEntry.getKey());
			}
		}

		return enabledUpperIndicators;
	}
}
