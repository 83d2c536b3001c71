package com.bralador.mobile3.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import com.bralador.mobile.model.Quote;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.ui.FinancialChartView;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.ChartOptionsActivity;
import com.bralador.mobile3.security.ChartFragment;

/**
 * Represents the chart (technical analysis) for a security. In addition this
 * provides the chart management settings for changing the period, updating
 * the current data with streaming updates, and controlling the financial chart
 * view.
 * <p>
 * This view depends on the named components of the view to exist in the
 * layout. These views include: { R.id.chart, R.id.btn_chart_reset,
 * R.id.btn_chart_crosshairs, R.id.btn_chart_indicators,
 * R.id.btn_chart_comparisons, R.id.btn_chart_style, R.id.btn_chart_frequency }.
 */

public class SecurityTechnicalChart extends LinearLayout implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	private FinancialChartView mChart;
	
	public static final String TAG = ChartFragment.class.getSimpleName();
	
	/** Whether or not this symbol is a mutual fund **/
	private boolean isMutualFund;
	
	/** The symbol currently set to the chart.  */
	private String mSymbol;
	
	//Keeps track of if we should send the analytic tag: set after the first period selection.
	private boolean showAnalyticTag = false;

	/**
	 * Creates a new technical chart view. This is a convenience constructor
	 * for {@link #SecurityTechnicalChart(Context, AttributeSet)}
	 * 
	 * @param context The current context for this view.
	 */
	public SecurityTechnicalChart(Context context) {
		this(context, null);
	}

	/**
	 * Creates a new technical chart view and inflates its layout.
	 * 
	 * @param context The current context for this view.
	 * @param attrs The attributes from inflation.
	 */
	public SecurityTechnicalChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(
				R.layout.widget_security_technical_chart, this, true);
	}

	/**
	 * Called when the view finishes inflating. This will find the child views and set the appropriate properties to make it work properly.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mChart = (FinancialChartView) findViewById(R.id.chart);
		// Shown by the chart while it has no data.
		mChart.setEmptyText(getContext().getString(R.string.chart_no_data));

		// The following buttons select in the chart settings the timeframe
		((RadioButton) findViewById(R.id.btn_chart_1d)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.btn_chart_5d)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.btn_chart_1m)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.btn_chart_3m)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.btn_chart_6m)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.btn_chart_1y)).setOnCheckedChangeListener(this);
		((RadioButton) findViewById(R.id.btn_chart_5y)).setOnCheckedChangeListener(this);
	}

	/**
	 * Called to handle the streaming quote updates. Whenever the view is specified to update, this will reflect it.
	 * @param qte The quote update coming in. 
	 */
	public void onQuote(Quote qte) {
		// process the symbol
		String symbol = qte.getSymbol().toString();
		int type = qte.getQuoteType();
		boolean isInit = false;
		// A quote for the current symbol only appends a streaming point. A different symbol
		// reloads the whole chart.
		if (symbol == null || symbol.equals(mSymbol)) {
			// add the streaming point to the chart
			mChart.addStreaming(qte.getTicker(), qte.getLast(), qte.getClose(), qte.getVolume(), qte.getTradeTimestamp());

		} else {
			// Data is cleared only when the first symbol arrives; later symbol switches reload
			// without clearing.
			if (mSymbol == null) isInit = true;
			mSymbol = symbol;
			// 'F' marks a mutual fund
			toggleMutualButtons((type == 'F'));
			updateChart(isInit);
		}
	}

	/** Reloads the chart with the current period. */
	public void updateChart(boolean clearData) {
		if (mChart.getSettings() != null)
			updateChart(mChart.getSettings().getPeriod(), clearData);
	}

	/** Update the chart to a new period. */
	public void updateChart(int freq) {
		if (mChart.getSettings() != null) {
			// A new period starts from the default zoom.
			mChart.resetScale();
			updateChart(freq, false);
		}
	}
	/** Update the chart to a new period. */
	public void updateChart(int freq, boolean clearData) {
		if (mChart != null) {
			ChartSettings s = mChart.getSettings();
			//1d and 5d are not allowed for mutual funds
			if((freq == 1 || freq == 2) && isMutualFund) {
				((RadioButton)findViewById(R.id.btn_chart_3m)).setChecked(true);
				return;
			}
			if (s != null) {
				s.setPeriod(freq);
				// Saved before being applied, so onResume reloads the same period.
				ChartSettings.saveSettings(s, getContext());
				mChart.setSettings(s);
				mChart.setSymbol(mSymbol, clearData);
			}
			// Runs even when there are no settings.
			invalidate();
		}
	}
	
	/** demux the button actions on this view. */
	@Override
	public void onClick(View button) {
		int id = button.getId();
		// 0 opens no options screen. Codes 1 to 4 select frequency, style, indicators or
		// comparisons in ChartOptionsActivity.
		int action = 0;
		switch (id) {
		case R.id.btn_chart_crosshairs:
			boolean en = ((ToggleButton) button).isChecked();
			mChart.setCrosshairsEnabled(en);
			break;
			
		case R.id.btn_chart_indicators:
			action = 3;
			break;
			
		case R.id.btn_chart_comparisons:
			//Analytics call for "comparisons"
			Tracker.track(new ViewState("android:phone:charts:chart options:comparisons", VendorType.ANALYTICS));
			action = 4;
			break;
			
		case R.id.btn_chart_style:
			action = 2;
			//Analytics call for "style"
			Tracker.track(new ViewState("android:phone:charts:chart options:style", VendorType.ANALYTICS));
			break;

		case R.id.btn_chart_frequency:
			mChart.resetScale();
			action = 1;
			break;
			
		case R.id.btn_chart_reset:
			mChart.resetScale();
			// Reset depends on the fund flag and is saved right away.
			mChart.setSettings(mChart.getSettings().reset(isMutualFund));
			ChartSettings.saveSettings(mChart.getSettings(), getContext());
			//Check the selected period setting
			int period = mChart.getSettings().getPeriod();
			// Keeps the radio buttons in step with the reset period before the chart reloads with
			// cleared data.
			checkSelectedPeriod(period);
			this.updateChart(period, true);
			break;
		}

		// Open the chart options screen for the selected option type
		if (action != 0) {
			getContext().startActivity(
					ChartOptionsActivity.createIntent(getContext(), action)
					.putExtra("isMutual", isMutualFund));
		}
	}

	
	
	/**
	 * Listen for timeframe checked state change
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if(isChecked){
			
			//Set the button to the press state
			buttonView.setTextColor(getResources().getColor(R.color.chartButtonSelected));

			//Select correct action for the button
			switch(buttonView.getId()){
				// The codes 1..7 must match checkSelectedPeriod: 1d, 5d, 1m, 3m, 6m, 1y, 5y.
				case R.id.btn_chart_1d:
					// The tag is sent only when showAnalyticTag is already true, so the first
					// selection, such as the one restored in onResume, is not tracked.
					getAnalyticTag("1d");
					updateChart(1);
					break;
				case R.id.btn_chart_5d:
					getAnalyticTag("5d");
					updateChart(2);
					break;
				case R.id.btn_chart_1m:
					getAnalyticTag("1m");
					updateChart(3);
					break;
				case R.id.btn_chart_3m:
					getAnalyticTag("3m");
					updateChart(4);
					break;
				case R.id.btn_chart_6m:
					getAnalyticTag("6m");
					updateChart(5);
					break;
				case R.id.btn_chart_1y:
					getAnalyticTag("1y");
					updateChart(6);
					break;
				case R.id.btn_chart_5y:
					getAnalyticTag("5y");
					updateChart(7);
					break;
				
			}
			//Set the positive value for the showAnalyticTag
			showAnalyticTag = true;			
		} else {
			//NonSelected
			buttonView.setTextColor(getResources().getColor(R.color.textPrimary));
		}	
	}

	/**
	 * Will send the analytic tag to the analytic manager if showAnalyticTag true.
	 * 
	 * @param tag
	 *            - The string that defines is suffix to be added to the analytic call.
	 */
	private void getAnalyticTag(String tag) {
		//Time Frame changed
		if(showAnalyticTag){
			Tracker.track(new ViewState("android:phone:charts:date range:"+tag, VendorType.ANALYTICS));
		}
	}

	
	/**
	 * This method needs to be called to reload the chart settings when resumed
	 * and redraw the chart for the selected symbol.
	 */
	public void onResume() {
		// Apply settings which may have changed
		ChartSettings settings = ChartSettings.loadSettings(getContext());
		// Checking a different button here also runs onCheckedChanged and reloads at that period.
		checkSelectedPeriod(settings.getPeriod());
		mChart.setSettings(settings);
		mChart.onResume();
		// Before the first quote sets a symbol, nothing is loaded.
		if (mSymbol != null)
			mChart.setSymbol(mSymbol, true);
	}

	/** Pauses the chart view. */
	public void onPause() {
		mChart.onPause();
	}

	/**
	 * This will check the selected item for the period.
	 * 
	 * @param period
	 *            - The period selected.
	 */
	private void checkSelectedPeriod(int period) {
		// Periods outside 1..7 leave the buttons unchanged.
		switch (period) {
		case 1:
			((RadioButton) findViewById(R.id.btn_chart_1d)).setChecked(true);
			break; // 1d
			
		case 2:
			((RadioButton) findViewById(R.id.btn_chart_5d)).setChecked(true);
			break; // 5d
			
		case 3:
			((RadioButton) findViewById(R.id.btn_chart_1m)).setChecked(true);
			break; // 1m
			
		case 4:
			((RadioButton) findViewById(R.id.btn_chart_3m)).setChecked(true);
			break; // 3m
			
		case 5:
			((RadioButton) findViewById(R.id.btn_chart_6m)).setChecked(true);
			break; // 6m
			
		case 6:
			((RadioButton) findViewById(R.id.btn_chart_1y)).setChecked(true);
			break; // 1y
			
		case 7:
			((RadioButton) findViewById(R.id.btn_chart_5y)).setChecked(true);
			break; // 5y
		}
	}
	
	/**
	 * Stores whether the symbol is a mutual fund and hides the 1d and 5d
	 * buttons for mutual funds.
	 * 
	 * @param isMutual
	 *            - Whether the symbol is a mutual fund.
	 */
	public void toggleMutualButtons(boolean isMutual) {
		// Read by updateChart and by reset, which refuse the 1d and 5d periods for funds.
		isMutualFund=isMutual;
		if(isMutual) {
			findViewById(R.id.btn_chart_1d).setVisibility(View.GONE);
			findViewById(R.id.btn_chart_5d).setVisibility(View.GONE);
		} else {
			findViewById(R.id.btn_chart_1d).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_chart_5d).setVisibility(View.VISIBLE);
		}
	}

}
