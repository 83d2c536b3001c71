/*
 * Drives the settings screen under Robolectric. It builds SettingsActivity and compares its tab
 * titles with the tabs that the entitlements and the test-build flag call for. It then picks the
 * third dark-mode value on the General page and checks that three things follow that choice: the
 * app's night mode, the stored preference and the background of a newly built screen. The main
 * looper is idled after each step that posts work, so tabs, pages and the night-mode change are in
 * place before they are read.
 */
package com.bralador.mobile3.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.Preference;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.SettingsActivity;
import com.bralador.standin.server.BackEndServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Runs once before the class's tests, so the back end is up before the first activity is
     * built.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void tabsFollowTheEntitlementsAndTheDarkModeChoiceIsAppliedAndSaved() {
        Context context = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start, resume and visible; the intent comes
        // from the activity's own createIntent factory.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.Companion.createIntent(context)).setup().get();
        // Runs the tasks posted to the main looper, such as the pager creating its pages, before
        // the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.fragment_settings_tabs);
        List<String> titles = new ArrayList<>();
        // Titles are collected in tab order, so the equality below checks the order as well as
        // which tabs are present.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        List<String> expected = new ArrayList<>();
        expected.add(context.getString(R.string.tab_general));
        // With trading allowed and TEST_BUILD false, the expected list is General, Trade,
        // Permissions, in that order.
        if (Base.getEntitlementsManager().canTrade()) {
            expected.add(context.getString(R.string.tab_trade));
        }
        expected.add(context.getString(R.string.tab_permissions));
        if (Util.TEST_BUILD) {
            expected.add(context.getString(R.string.tab_debug));
        }
        assertEquals(expected, titles);

        Fragment landing = activity.getSupportFragmentManager().findFragmentByTag(SettingsActivity.FRAGMENT_TAG_SETTINGS_LANDING);
        assertNotNull(landing);
        // ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which is the
        // position by default, so "f0" is the first page.
        SettingsFragment general = (SettingsFragment) landing.getChildFragmentManager().findFragmentByTag("f0");
        assertNotNull(general);
        Preference darkMode = general.findPreference(context.getString(R.string.pref_dark_mode));
        assertNotNull(darkMode);
        // values[2] is the third entry of the dark-mode value array, which the asserts below
        // expect to mean MODE_NIGHT_YES.
        String[] values = context.getResources().getStringArray(R.array.settings_dark_mode_values);
        ((ListPreference) darkMode).setValue(values[2]);
        // Lets any work that the value change posted to the main looper run before the night mode
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The choice must also be stored under the preference's key in its SharedPreferences, not
        // only applied for this run.
        assertEquals(values[2], darkMode.getSharedPreferences().getString(darkMode.getKey(), null));
        // a screen opened now is drawn dark: the app's theme follows the night mode
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.Companion.createIntent(context)).setup().get();
        android.util.TypedValue background = new android.util.TypedValue();
        // With resolveRefs true, theme references are followed down to the final colour, which
        // ends up in data.
        next.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        // Color.luminance runs from 0 for black to 1 for white, so below 0.2 counts as a dark
        // background; the hex value is the failure message.
        assertTrue(Integer.toHexString(background.data), android.graphics.Color.luminance(background.data) < 0.2f);
    }
}
