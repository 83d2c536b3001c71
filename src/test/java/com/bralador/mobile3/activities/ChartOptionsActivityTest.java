/*
 * Opens ChartOptionsActivity on one section, takes the PreferenceFragment in android.R.id.content,
 * and drives its preferences by calling their click listeners directly. Results are checked by
 * loading ChartSettings again from storage and by opening a fresh screen. Before each test, setUp
 * saves default settings with the three-month period, so the frequency list is the three-month
 * list and earlier choices are replaced. The study test adds RSI through its row's checkbox, edits
 * its period in ChartIndicatorParametersActivity, which saves on pause and stop, checks that the
 * value is held to its bound, and then removes RSI.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.bralador.mobile.tdachart.settings.ChartParameter;
import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdachart.settings.ChartStyle;
import com.bralador.mobile.tdachart.settings.LowerIndicator;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.PreferenceFragment;
import com.bralador.mobile3.settings.IndicatorCheckBoxPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Chart options (frequency, style) and studies (add, edit parameters, remove), saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class ChartOptionsActivityTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ChartSettings cs = ChartSettings.getDefaults(context, true);
        // The three-month period makes the frequency screen list freqs_num_3m, which the first
        // test reads.
        cs.setPeriod(ChartSettings.PERIOD_3M);
        ChartSettings.saveSettings(cs, context);
    }

    private PreferenceFragment open(int option) {
        ChartOptionsActivity a = Robolectric.buildActivity(ChartOptionsActivity.class,
                ChartOptionsActivity.createIntent(context, option)).setup().get();
        // Idling the main looper lets the fragment transaction run before the fragment is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return (PreferenceFragment) f;
    }

    private static void click(Preference p) {
        // Calls the listener directly, without going through a view. This throws a
        // NullPointerException if the preference has no listener set.
        p.getOnPreferenceClickListener().onPreferenceClick(p);
    }

    @Test
    public void frequencyAndStyleAreSavedAndReadBack() {
        // These values are in the same order as the frequency preferences, so index 1 of each
        // refers to the same choice.
        int[] nums = context.getResources().getIntArray(R.array.freqs_num_3m);
        PreferenceCategory freqs = (PreferenceCategory) open(ChartOptionsActivity.FREQUENCY).findPreference("category.frequencies");
        assertEquals(nums.length, freqs.getPreferenceCount());
        click(freqs.getPreference(1));
        assertEquals(nums[1], ChartSettings.loadSettings(context).getFrequencyForPeriod(ChartSettings.PERIOD_3M));
        // other periods keep theirs; a new screen checks the saved one only
        freqs = (PreferenceCategory) open(ChartOptionsActivity.FREQUENCY).findPreference("category.frequencies");
        assertFalse(((CheckBoxPreference) freqs.getPreference(0)).isChecked());
        assertTrue(((CheckBoxPreference) freqs.getPreference(1)).isChecked());

        PreferenceCategory styles = (PreferenceCategory) open(ChartOptionsActivity.STYLE).findPreference("category.style");
        // The style preferences are laid out in ChartStyle ordinal order.
        click(styles.getPreference(ChartStyle.CANDLESTICK.ordinal()));
        assertEquals(ChartStyle.CANDLESTICK, ChartSettings.loadSettings(context).getChartStyle());
        styles = (PreferenceCategory) open(ChartOptionsActivity.STYLE).findPreference("category.style");
        // Exactly one style is checked, the saved one.
        for (int i = 0; i < styles.getPreferenceCount(); i++) {
            assertEquals(i == ChartStyle.CANDLESTICK.ordinal(), ((CheckBoxPreference) styles.getPreference(i)).isChecked());
        }
    }

    @Test
    public void studyIsAddedEditedAndRemoved() {
        PreferenceFragment f = open(ChartOptionsActivity.INDICATORS);
        IndicatorCheckBoxPreference rsi = (IndicatorCheckBoxPreference) f.findPreference("lower.rsiPref.indActivePref");
        // With a null convertView and a new FrameLayout parent, this gives a fresh row. The
        // checkbox and parameters button are taken from that row.
        View row = rsi.getView(null, new FrameLayout(f.getActivity()));
        CheckBox box = row.findViewById(R.id.indicator_checkbox);

        // add
        box.performClick();
        assertTrue(ChartSettings.loadSettings(context).getSelectedLowerIndicators().contains(LowerIndicator.RSI));

        // edit: the row's parameters button opens ChartIndicatorParametersActivity for RSI
        row.findViewById(R.id.indicator_params).performClick();
        // Under Robolectric the started activity is only recorded, so the test builds it from this
        // intent itself.
        Intent params = shadowOf(f.getActivity()).getNextStartedActivity();
        assertEquals(ChartIndicatorParametersActivity.class.getName(), params.getComponent().getClassName());
        ActivityController<ChartIndicatorParametersActivity> pc =
                Robolectric.buildActivity(ChartIndicatorParametersActivity.class, params).setup();
        LinearLayout fields = pc.get().findViewById(R.id.indicator_parameters);
        // The child at index 1 holds RSI's first parameter, which starts at 14.
        EditText period = (EditText) fields.getChildAt(1);
        assertEquals("14", period.getText().toString());
        period.setText("21");
        // Pausing and stopping makes the activity save the field, so the loaded settings show 21.
        pc.pause().stop();
        ChartParameter<?> p = ChartSettings.loadSettings(context).getLowerIndicatorSettings(LowerIndicator.RSI).getParameters()[0];
        assertEquals(21, p.getValue());

        // out-of-range input is held to the parameter's bounds
        pc = Robolectric.buildActivity(ChartIndicatorParametersActivity.class, params).setup();
        fields = pc.get().findViewById(R.id.indicator_parameters);
        ((EditText) fields.getChildAt(1)).setText("5000");
        pc.pause().stop();
        p = ChartSettings.loadSettings(context).getLowerIndicatorSettings(LowerIndicator.RSI).getParameters()[0];
        // 5000 is stored as the parameter's maximum.
        assertEquals(p.getMax(), p.getValue());

        // remove
        box.performClick();
        assertFalse(ChartSettings.loadSettings(context).getSelectedLowerIndicators().contains(LowerIndicator.RSI));
    }
}
