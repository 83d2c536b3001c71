/*
 * Builds an editing screen for one chart indicator's parameters and writes the edits back to the
 * stored chart settings when the screen stops. onCreate reads whether the indicator is lower or
 * upper and fills the two position-to-indicator tables. It then runs init, which loads
 * ChartSettings, resolves the indicator from the "INDICATOR" extra and adds one label and one
 * EditTextX per parameter. onStop passes each field's text to updateParameter and then saves the
 * whole ChartSettings object.
 */
package com.bralador.mobile3.activities;

import android.os.Bundle;
import android.text.InputType;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralador.mobile.tdachart.settings.ChartIndicatorSettings;
import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.FloatChartParameter;
import com.bralador.mobile.tdachart.settings.IntegerChartParameter;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile.tdachart.settings.UpperIndicator;
import com.bralador.mobile.tdacommon.UiUtils;
import com.bralador.mobile.tdacommon.input.EditTextX;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBar;
import com.bralador.mobile3.util.Utils;

public class ChartIndicatorParametersActivity extends BaseActivity {

    /**
     * Taken from the "INDICATOR_TYPE" extra. True selects lowerIndicators and the lower settings;
     * false, also the default when the extra is absent, selects the upper ones.
     */
    private boolean isLower;
    /**
     * Settings of the indicator being edited. onStop changes its parameters and then saves cs.
     */
    private ChartIndicatorSettings cis;
    private ChartSettings cs;
    /**
     * One field per parameter, in the same index order as cis.getParameters(). onStop reads them
     * back by that index, so both arrays must keep the same order.
     */
    private EditTextX[] editTexts;
    /**
     * Map the integer position from the "INDICATOR" extra to an indicator. They are filled once in
     * onCreate, before init looks them up.
     */
    private SparseArray<LowerIndicator> lowerIndicators = new SparseArray<>();
    private SparseArray<UpperIndicator> upperIndicators = new SparseArray<>();

    /**
     * Keys are appended in ascending order: 1 to 7 for upper, and 1 to 12 plus 14 for lower.
     * SparseArray.get returns null for any key not appended here.
     */
    private void initializeIndicators() {
        upperIndicators.append(1, UpperIndicator.BOLLINGER);
        upperIndicators.append(2, UpperIndicator.EMA);
        upperIndicators.append(3, UpperIndicator.LREG);
        upperIndicators.append(4, UpperIndicator.MAENV);
        upperIndicators.append(5, UpperIndicator.PSAR);
        upperIndicators.append(6, UpperIndicator.PCHANNEL);
        upperIndicators.append(7, UpperIndicator.SMA);

        lowerIndicators.append(1, LowerIndicator.CCI);
        lowerIndicators.append(2, LowerIndicator.DMI);
        lowerIndicators.append(3, LowerIndicator.FASTSTOCH);
        lowerIndicators.append(4, LowerIndicator.FULLSTOCH);
        lowerIndicators.append(5, LowerIndicator.MACD);
        lowerIndicators.append(6, LowerIndicator.MACDHIST);
        lowerIndicators.append(7, LowerIndicator.MACDLINES);
        lowerIndicators.append(8, LowerIndicator.OBV);
        lowerIndicators.append(9, LowerIndicator.RSI);
        lowerIndicators.append(10, LowerIndicator.SLOWSTOCH);
        lowerIndicators.append(11, LowerIndicator.SD);
        lowerIndicators.append(12, LowerIndicator.UO);
        lowerIndicators.append(14, LowerIndicator.WILLIAMS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before init runs, because init chooses the upper or lower table from it.
        isLower = getIntent().getBooleanExtra("INDICATOR_TYPE", false);
        initializeIndicators();
        init();
    }

    private void init() {
        // set view content, get action bar, and set display flags
        setContentView(R.layout.activity_indicator_parameters_edit);
        LinearLayout ll = (LinearLayout) findViewById(R.id.indicator_parameters);
        ActionBar actionBar = getAppActionBar();
        actionBar.addDisplayFlags(1);

        // Get settings
        cs = ChartSettings.loadSettings(this);
        // get indicator choice
        int which = getIntent().getIntExtra("INDICATOR", -1);
        // get indicator name
        String indicatorName = getIntent().getStringExtra("INDICATOR_NAME");
        // set activity title
        setTitle(indicatorName + " parameters");

        // get the indicator's settings
        if (! isLower) {

            // The key defaults to -1 when the "INDICATOR" extra is absent, and -1 is not a key in
            // either table.
            UpperIndicator indicator = upperIndicators.get(which);

            cis = cs.getUpperIndicatorSettings(indicator);
        } else {

            LowerIndicator indicator = lowerIndicators.get(which);

            cis = cs.getLowerIndicatorSettings(indicator);
        }

        // set parameter layout parameters
        int padding = UiUtils.toPixels(this, 10);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The same params object is used for every label, so each label gets a 10 dp top margin
        // converted to pixels. The edit fields are added without it.
        params.topMargin = padding;

        // add parameters and edit texts iteratively
        ChartParameter[] iParams = cis.getParameters();
        editTexts = new EditTextX[iParams.length];
        for (int i = 0; i < iParams.length; ++i) {
            // create text view for parameter
            TextView tv = new TextView(getBaseContext());
            tv.setText(iParams[i].getName());
            tv.setTextColor(getResources().getColor(R.color.textSecondary));
            // create edit text box for parameter
            editTexts[i] = new EditTextX(getBaseContext());
            editTexts[i].setPadding(padding, padding, padding, padding);
            editTexts[i].setHint(null);
            // Integer parameters get a plain numeric keyboard, and float ones also allow a decimal
            // point. Any other parameter type keeps the field's default input type.
            if (iParams[i] instanceof IntegerChartParameter) {
                editTexts[i].setInputType(InputType.TYPE_CLASS_NUMBER);
            } else if (iParams[i] instanceof FloatChartParameter) {
                editTexts[i].setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
            }
            editTexts[i].setBackgroundResource(R.drawable.bg_edit_text);
            // The field starts with the current value's text, so an untouched field hands that
            // same text back to updateParameter in onStop.
            editTexts[i].setText(iParams[i].getValue().toString());

            ll.addView(tv, params);
            ll.addView(editTexts[i]);
        }

    }

    /**
     * Clamps the typed text into the parameter's min..max range before storing it. Empty text
     * leaves the value unchanged, and text rejected with NumberFormatException stores max. For
     * example, with min 2 and max 50, "1" stores 2, "80" stores 50 and "14" stores 14. Parameters
     * that are neither integer nor float are left untouched.
     */
    private void updateParameter(ChartParameter<?> param, String s) {
        if (param instanceof IntegerChartParameter) {
            IntegerChartParameter p = (IntegerChartParameter) param;
            int max = (Integer) param.getMax();
            int min = (Integer) param.getMin();
            if (s.equals("")) {
                return;
            } else {
                int input;
                try {
                    input = Utils.parseInt(s);
                } catch (NumberFormatException e) {
                    p.setValue(max);
                    return;
                }
                if (input >= min && input <= max) {
                    p.setValue(input);
                } else if (input < min) {
                    p.setValue(min);
                } else if (input > max) {
                    p.setValue(max);
                }
            }
        } else if (param instanceof FloatChartParameter) {
            FloatChartParameter p = (FloatChartParameter) param;
            float max = (Float) param.getMax();
            float min = (Float) param.getMin();
            if (s.equals("")) {
                return;
            } else {
                float input;
                try {
                    input = Utils.parseFloat(s);
                } catch (NumberFormatException e) {
                    p.setValue(max);
                    return;
                }
                if (input >= min && input <= max) {
                    p.setValue(input);
                } else if (input < min) {
                    p.setValue(min);
                } else if (input > max) {
                    p.setValue(max);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        ChartParameter[] iParams = cis.getParameters();
        // Runs each time the screen stops, so settings are saved on every stop. Each field is
        // applied to its parameter at the same index before saving.
        for (int i = 0; i < iParams.length; ++i) {
            updateParameter(iParams[i], editTexts[i].getText().toString());
        }

        // Save settings
        ChartSettings.saveSettings(cs, getApplicationContext());
    }

}
