/*
 * Builds a single-choice list of chart frequencies for the chart period currently saved in
 * ChartSettings. init, run from onCreate, picks a label array and a parallel numeric array for
 * that period, creates one checkbox per label and checks the one whose value equals the saved
 * frequency. Clicking a checkbox clears the rest of the category, checks the clicked one and
 * writes its numeric value back as that period's frequency. Shared preferences are overwritten on
 * every build so the stored checkbox states follow ChartSettings.
 */
package com.bralador.mobile3.security;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.mobile.tdachart.settings.ChartSettings;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.PreferenceFragment;

public class ChartFrequencyFragment extends PreferenceFragment {

    /**
     * Numeric frequency values, index-aligned with the label array chosen in init; entry i belongs
     * to the i-th checkbox.
     */
    private int[] mFrequencies;

    public ChartFrequencyFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_frequencies);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_frequency_list, container, false);
    }

    private void init() {
        // Absent arguments mean not mutual; the flag only changes the arrays used for period 3.
        boolean isMutual = false;
        if (getArguments() != null) {
            isMutual = getArguments().getBoolean("isMutual", false);
        }

        String[] frequencies = null;
        ChartSettings settings = ChartSettings.loadSettings(getActivity());
        int period = settings.getPeriod();
        int period_freq = settings.getFrequencyForPeriod(period);
        // Periods 1 to 7 each map to a label/value array pair, e.g. period 4 uses freqs_3m and
        // freqs_num_3m; any other period leaves frequencies null.
        switch (period) {
            case 1:
                frequencies = getResources().getStringArray(R.array.freqs_1d);
                mFrequencies = getResources().getIntArray(R.array.freqs_num_1d);
                break;
            case 2:
                frequencies = getResources().getStringArray(R.array.freqs_5d);
                mFrequencies = getResources().getIntArray(R.array.freqs_num_5d);
                break;
            case 3:
                if (isMutual) {
                    frequencies = getResources().getStringArray(R.array.freqs_1m_mutual);
                    mFrequencies = getResources().getIntArray(R.array.freqs_num_1m_mutual);
                } else {
                    frequencies = getResources().getStringArray(R.array.freqs_1m);
                    mFrequencies = getResources().getIntArray(R.array.freqs_num_1m);
                }
                break;
            case 4:
                frequencies = getResources().getStringArray(R.array.freqs_3m);
                mFrequencies = getResources().getIntArray(R.array.freqs_num_3m);
                break;
            case 5:
                frequencies = getResources().getStringArray(R.array.freqs_6m);
                mFrequencies = getResources().getIntArray(R.array.freqs_num_6m);
                break;
            case 6:
                frequencies = getResources().getStringArray(R.array.freqs_1y);
                mFrequencies = getResources().getIntArray(R.array.freqs_num_1y);
                break;
            case 7:
                frequencies = getResources().getStringArray(R.array.freqs_5y);
                mFrequencies = getResources().getIntArray(R.array.freqs_num_5y);
                break;
        }

        // With no matching period no checkboxes are added, and mFrequencies keeps whatever value
        // it already had.
        if (frequencies != null) {
            final PreferenceCategory cat = (PreferenceCategory) findPreference("category.frequencies");
            SharedPreferences.Editor editor = getPreferenceManager().getSharedPreferences().edit();
            CheckBoxPreference pref;
            for (int i = 0; i < frequencies.length; i++) {
                pref = new CheckBoxPreference(getActivity());
                final int p = period;
                // The key combines period and label, so each period keeps separate checkbox state
                // in shared preferences.
                pref.setKey("freqPref_" + period + "_" + frequencies[i]);
                pref.setTitle(frequencies[i]);

                // Each stored boolean is rewritten here, true only for the entry whose value
                // equals the saved frequency, so stale checks left from earlier visits are
                // cleared.
                if (mFrequencies[i] == period_freq) {
                    editor.putBoolean(pref.getKey(), true).apply();
                    pref.setChecked(true);
                } else {
                    editor.putBoolean(pref.getKey(), false).apply();
                    pref.setChecked(false);
                }

                // The period is captured per listener so a click saves against the period this
                // list was built for.
                pref.setOnPreferenceClickListener(checkboxClicked(cat, p));
                cat.addPreference(pref);
            }
        }
    }

    /**
     * Casts every child to CheckBoxPreference, so the category must hold only checkboxes.
     */
    private void uncheckAll(PreferenceCategory cat) {
        CheckBoxPreference pref;
        for (int i = 0; i < cat.getPreferenceCount(); i++) {
            pref = (CheckBoxPreference) cat.getPreference(i);
            pref.setChecked(false);
        }
    }

    private Preference.OnPreferenceClickListener checkboxClicked(final PreferenceCategory cat, final int period) {
        return new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CheckBoxPreference p = (CheckBoxPreference) preference;

                // Uncheck all in category
                uncheckAll(cat);

                // uncheckAll has just cleared p as well, so this branch runs on every click:
                // re-tapping the selected entry keeps it selected and saves the same value again.
                if (!p.isChecked()) {
                    p.setChecked(true);

                    ChartSettings settings = ChartSettings.loadSettings(getActivity());
                    // getOrder() serves as the index into mFrequencies, so the order a checkbox
                    // receives when added must equal its loop index i; the third checkbox added
                    // must have order 2 to map to mFrequencies[2].
                    settings.setPeriodFrequency(period, mFrequencies[p.getOrder()]);
                    ChartSettings.saveSettings(settings, getActivity());
                }

                return true;
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tracker.track(new ViewState("android:phone:charts:chart options:frequency", VendorType.ANALYTICS));
    }

    protected void removeNonEntitledPreference(PreferenceGroup group, PreferenceGroup preference) {
        //nothing to do
    }

    protected void removeNonAvailablePreference(PreferenceGroup group, PreferenceGroup preference) {
        //nothing to do
    }
}
