/*
 * Manages two indicator checkbox lists, upper and lower, loaded from XML, limiting each to two
 * non-exempt selections. Each category keeps a list of selected keys; init, run on every resume,
 * attaches listeners and collects checked keys. When a third non-exempt indicator is checked, one
 * existing selection is unchecked and replaced in rotation, while exempt indicators bypass the
 * limit. sortExempt keeps exempt keys at the end of each list so the replaceable slots are its
 * first entries. Each item's own button opens the parameters activity for that indicator.
 */
package com.bralador.mobile3.security;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.ChartIndicatorParametersActivity;
import com.bralador.mobile3.app.PreferenceFragment;
import com.bralador.mobile3.settings.IndicatorCheckBoxPreference;

import java.util.ArrayList;
import java.util.List;

public class ChartIndicatorFragment extends PreferenceFragment {
    /**
     * Caps on selected non-exempt indicators per category; exempt ones are not counted.
     */
    private static final int MAX_UPPER_NUMBER = 2;
    private static final int MAX_LOWER_NUMBER = 2;

    /**
     * Index of the next slot to overwrite when a category is full; it cycles 0, 1, 0 and so on, so
     * replacements alternate between the two slots.
     */
    private int firstUpperAdded = 0;
    private int firstLowerAdded = 0;

    /**
     * Keys of checked indicators, non-exempt first and exempt last; they persist across resumes of
     * this instance.
     */
    private List<String> selectedUpperIndicators = new ArrayList<String>();
    private List<String> selectedLowerIndicators = new ArrayList<String>();


    public ChartIndicatorFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings_indicators);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chart_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tracker.track(new ViewState("android:phone:charts:chart options:indicators", VendorType.ANALYTICS));
    }

    @Override
    public void onResume() {
        super.onResume();
        // init runs on each resume, not once, so listeners are reattached and checks made in the
        // parameters screen are picked up on return.
        init();
    }

    private void init() {
        final PreferenceCategory upperCat = (PreferenceCategory) findPreference("category.upper");

        for (int i = 0; i < upperCat.getPreferenceCount(); i++) {
            IndicatorCheckBoxPreference ind = (IndicatorCheckBoxPreference) upperCat.getPreference(i);
            // The false flag marks upper indicators; the lower loop passes true, sent as
            // INDICATOR_TYPE.
            ind.setButtonClickedListener(buttonClicked(ind.getPosition(), false, ind.getTitle().toString()));

            ind.setOnPreferenceChangeListener(upperCheckBoxClicked());

            // The contains check prevents duplicate keys when init runs again on a later resume.
            if (ind.isChecked() && !selectedUpperIndicators.contains(ind.getKey())) {
                selectedUpperIndicators.add(ind.getKey());
            }
        }

        // Moves exempt keys behind the non-exempt ones before any replacement indexes into the
        // list.
        sortExempt(selectedUpperIndicators);

        final PreferenceCategory lowerCat = (PreferenceCategory) findPreference("category.lower");

        for (int i = 0; i < lowerCat.getPreferenceCount(); i++) {
            IndicatorCheckBoxPreference ind = (IndicatorCheckBoxPreference) lowerCat.getPreference(i);
            ind.setButtonClickedListener(buttonClicked(ind.getPosition(), true, ind.getTitle().toString()));

            ind.setOnPreferenceChangeListener(lowerCheckBoxClicked());

            if (ind.isChecked() && !selectedLowerIndicators.contains(ind.getKey())) {
                selectedLowerIndicators.add(ind.getKey());
            }
        }

        sortExempt(selectedLowerIndicators);
    }

    /**
     * Builds the item-button handler that starts ChartIndicatorParametersActivity with the
     * indicator's position, whether it is a lower indicator, and its title.
     */
    private View.OnClickListener buttonClicked(int index, boolean isLower, String indValue) {
        return new View.OnClickListener() {

            private int mIndex;
            private boolean mIsLower;
            private String mName;

            {
                mIndex = index;
                mIsLower = isLower;
                mName = indValue;
            }

            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), ChartIndicatorParametersActivity.class);
                i.putExtra("INDICATOR", mIndex);
                i.putExtra("INDICATOR_TYPE", mIsLower);
                i.putExtra("INDICATOR_NAME", mName);
                startActivity(i);
            }
        };
    }

    /**
     * Looks up each key's preference and counts those not exempt; this count is what the limit
     * compares against.
     */
    private int getNonExemptCount(List<String> indictorList) {
        int count = 0;

        for (String s : indictorList) {
            IndicatorCheckBoxPreference ind = (IndicatorCheckBoxPreference) findPreference(s);
            if (!ind.isExempt()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Walking from the end, each exempt key is moved to the back; [A exempt, B, C exempt, D]
     * becomes [B, D, C, A], with non-exempt order kept and exempt order reversed.
     */
    private void sortExempt(List<String> indictorList) {
        IndicatorCheckBoxPreference ind;
        for (int i = indictorList.size() - 1; i >= 0; i--) {
            ind = (IndicatorCheckBoxPreference) findPreference(indictorList.get(i));
            if (ind.isExempt()) {
                indictorList.add(indictorList.remove(i));
            }
        }
    }

    private Preference.OnPreferenceChangeListener upperCheckBoxClicked() {
        return new Preference.OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                IndicatorCheckBoxPreference ind = (IndicatorCheckBoxPreference) preference;

                int upperCount = getNonExemptCount(selectedUpperIndicators);
                boolean checked = (Boolean) newValue;

                // Room under the limit: a new key is just appended.
                if (checked && upperCount < MAX_UPPER_NUMBER &&
                    !selectedUpperIndicators.contains(ind.getKey())) {
                    selectedUpperIndicators.add(ind.getKey());
                } else if (checked && upperCount == MAX_UPPER_NUMBER
                           && !selectedUpperIndicators.contains(ind.getKey())) {
                    // Exempt indicators are added even when the category is full, because they do
                    // not count toward the limit.
                    if (ind.isExempt()) {
                        selectedUpperIndicators.add(ind.getKey());
                    } else {
                        // Rotation example with selections [A, B] and firstUpperAdded 0: checking
                        // C unchecks A, giving [C, B] and index 1; checking D replaces B, giving
                        // [C, D] and index 2, which resets to 0 on the next replacement.
                        if (firstUpperAdded == MAX_UPPER_NUMBER) {
                            firstUpperAdded = 0;
                        }
                        String s = selectedUpperIndicators.get(firstUpperAdded);
                        IndicatorCheckBoxPreference temp = (IndicatorCheckBoxPreference) findPreference(s);
                        // The displaced indicator's checkbox is cleared so the screen matches the
                        // list.
                        temp.setChecked(false);
                        selectedUpperIndicators.remove(firstUpperAdded);
                        selectedUpperIndicators.add(firstUpperAdded, ind.getKey());
                        firstUpperAdded++;
                    }
                } else if (!checked) {
                    // Unchecking removes the key from the list and makes sure that checkbox is
                    // cleared.
                    for (int i = 0; i < selectedUpperIndicators.size(); i++) {
                        if (selectedUpperIndicators.get(i).equals(ind.getKey())) {
                            selectedUpperIndicators.remove(i);
                            ind = (IndicatorCheckBoxPreference) findPreference(ind.getKey());
                            ind.setChecked(false);
                        }
                    }
                }

                // Re-sorting after every change keeps exempt keys out of slots 0 and 1, which the
                // rotation overwrites.
                sortExempt(selectedUpperIndicators);

                // Returning true always accepts the new checked value, including when an older
                // selection was displaced.
                return true;
            }
        };
    }

    /**
     * Same rules as the upper handler, applied to the lower list with its own limit and rotation
     * index.
     */
    private Preference.OnPreferenceChangeListener lowerCheckBoxClicked() {
        return new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                IndicatorCheckBoxPreference ind = (IndicatorCheckBoxPreference) preference;

                int lowerCount = getNonExemptCount(selectedLowerIndicators);
                boolean checked = (Boolean) newValue;

                if (checked && lowerCount < MAX_LOWER_NUMBER && !selectedLowerIndicators.contains(ind.getKey())) {
                    selectedLowerIndicators.add(ind.getKey());
                } else if (checked && lowerCount == MAX_LOWER_NUMBER && !selectedLowerIndicators.contains(ind.getKey())) {
                    if (ind.isExempt()) {
                        selectedLowerIndicators.add(ind.getKey());
                    } else {
                        // Wraps the lower rotation index back to the first slot once both slots
                        // have been replaced.
                        if (firstLowerAdded == MAX_LOWER_NUMBER) {
                            firstLowerAdded = 0;
                        }
                        String s = selectedLowerIndicators.get(firstLowerAdded);
                        IndicatorCheckBoxPreference temp = (IndicatorCheckBoxPreference) findPreference(s);
                        temp.setChecked(false);
                        selectedLowerIndicators.remove(firstLowerAdded);
                        selectedLowerIndicators.add(firstLowerAdded, ind.getKey());
                        firstLowerAdded++;
                    }
                } else if (!checked) {
                    for (int i = 0; i < selectedLowerIndicators.size(); i++) {
                        if (selectedLowerIndicators.get(i).equals(ind.getKey())) {
                            selectedLowerIndicators.remove(i);
                            ind = (IndicatorCheckBoxPreference) findPreference(ind.getKey());
                            ind.setChecked(false);
                        }
                    }
                }

                sortExempt(selectedLowerIndicators);

                return true;
            }
        };
    }
}
