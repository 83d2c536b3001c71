/*
 * Shows the chart style, scale type and axis type choices from a preference XML as three groups of
 * checkboxes that behave like radio groups. init reads the saved ChartSettings and, in each
 * category, checks only the box whose position equals the stored enum ordinal, then attaches a
 * click listener to every box. It runs in onCreate and again on every onStart, so the boxes are
 * re-synced whenever the fragment becomes visible. A click clears its group, re-checks the clicked
 * box and writes that box's order to the shared preferences.
 */
package com.bralador.mobile3.security;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.PreferenceFragment;

public class ChartStyleFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_styles);
        init();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflates its own list layout in place of the default preference layout.
		return inflater.inflate(R.layout.fragment_chart_list,container,false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
    public void onStart() {
        super.onStart();
        init();
    }

    /**
     * Requires the categories "category.style", "category.scale" and "category.axis" to exist and
     * to hold only CheckBoxPreference children, ordered like the enum constants; any other child
     * type throws ClassCastException at the cast. Example: a stored scale type with ordinal 1
     * leaves only the second scale box checked.
     */
    private void init() {
        int selected;
        int i;
        CheckBoxPreference chartTypePref;

        ChartSettings chartSettings = ChartSettings.loadSettings(getActivity());

        selected = chartSettings.getChartStyle().ordinal();

        PreferenceCategory styleCategory =
                (PreferenceCategory) findPreference("category.style");
        for (i = 0; i < styleCategory.getPreferenceCount(); i++) {
            chartTypePref = (CheckBoxPreference)
                    styleCategory.getPreference(i);

            if (i == selected)
                chartTypePref.setChecked(true);
            else
                chartTypePref.setChecked(false);

            // The key is the resource entry name of the string resource, that is its identifier in
            // R, not the string's text. Each run of init replaces the earlier listener on the box.
            chartTypePref.setOnPreferenceClickListener(
                    checkboxClicked(styleCategory,
                            getResources().getResourceEntryName(R.string.stylePref)));
        }

        selected = chartSettings.getScaleType().ordinal();

        PreferenceCategory scaleCategory =
                (PreferenceCategory) findPreference("category.scale");
        for (i = 0; i < scaleCategory.getPreferenceCount(); i++) {
            chartTypePref = (CheckBoxPreference)
                    scaleCategory.getPreference(i);

            if (i == selected)
                chartTypePref.setChecked(true);
            else
                chartTypePref.setChecked(false);

            chartTypePref.setOnPreferenceClickListener(
                    checkboxClicked(scaleCategory,
                            getResources().getResourceEntryName(R.string.scaleTypePref)));
        }

        selected = chartSettings.getAxisType().ordinal();

        PreferenceCategory axisCategory =
                (PreferenceCategory) findPreference("category.axis");
        for (i = 0; i < axisCategory.getPreferenceCount(); i++) {
            chartTypePref = (CheckBoxPreference)
                    axisCategory.getPreference(i);

            if (i == selected)
                chartTypePref.setChecked(true);
            else
                chartTypePref.setChecked(false);

            chartTypePref.setOnPreferenceClickListener(
                    checkboxClicked(axisCategory,
                            getResources().getResourceEntryName(R.string.axisTypePref)));
        }
    }

    /**
     * Unchecks every box in the category, so that at most one per group stays checked after a
     * click.
     */
    private void uncheckAll(PreferenceCategory category) {
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            CheckBoxPreference lastCheckbox = (CheckBoxPreference) category.getPreference(i);
            lastCheckbox.setChecked(false);
        }
    }

    /**
     * Builds one listener per category, capturing that category and its storage key.
     */
    private Preference.OnPreferenceClickListener checkboxClicked(final PreferenceCategory category, final String prefKey) {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckBoxPreference checkboxPreference = (CheckBoxPreference) preference;

                // This also unchecks the clicked box, so the test below finds it unchecked; the
                // clicked box is therefore re-checked and saved even when it was already the
                // selection.
                uncheckAll(category);

                if (!checkboxPreference.isChecked()) {
                    checkboxPreference.setChecked(true);

                    SharedPreferences.Editor editor =
                            getPreferenceManager().getSharedPreferences().edit();
                    // Stores the preference's order from the XML, not the loop position that init
                    // compares with the enum ordinal.
                    editor.putInt(prefKey,
                            checkboxPreference.getOrder());
                    editor.apply();
                }

                // Returning true reports the click as handled.
                return true;
            }
        };
    }
}
