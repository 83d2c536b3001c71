package com.bralador.mobile3.settings;

import static com.bralador.mobile3.settings.SettingsPreferencesTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, General tab: the landing screen HomeActivity opens on.
 * (One test in this class: the app's SettingsManager, made once a JVM, keeps the first test's
 * preference store, and this test reads what the settings screen stored.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsLandingScreenTest extends SettingsFixture {
    @Test
    public void landingScreenChoiceOpensHomeOnTheQuotesTab() throws Exception {
        SettingsFragment general = openTab(R.string.tab_general);
        ((ListPreference) general.findPreference(CONTEXT.getString(R.string.pref_landing_screen))).setValue("Quotes");
        org.robolectric.android.controller.ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager2) first.get().findViewById(R.id.activity_home_viewpager)).getCurrentItem());
        first.pause().stop().destroy(); // left before the next home screen is set up

        ((ListPreference) general.findPreference(CONTEXT.getString(R.string.pref_landing_screen))).setValue("Dashboard");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ((ViewPager2) home.findViewById(R.id.activity_home_viewpager)).getCurrentItem());
    }
}
