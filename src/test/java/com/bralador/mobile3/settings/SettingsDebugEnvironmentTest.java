package com.bralador.mobile3.settings;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static com.bralador.mobile3.settings.SettingsPreferencesTest.config;
import static com.bralador.mobile3.settings.SettingsPreferencesTest.openTab;
import static org.junit.Assert.assertEquals;

import com.bralador.mobile.Base;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, Debug tab (test builds): the environment and its overrides.
 * (One test in this class: the app's SettingsManager, made once a JVM, keeps the first test's
 * preference store, and this test reads what the settings screen stored.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDebugEnvironmentTest extends SettingsFixture {
    @Test
    public void environmentChoiceSwitchesTheCoreAndAProductionChoiceDropsTheOverrides() throws Exception {
        Util.TEST_BUILD = true; // a test build (its package name does not end in .mobile3) has the Debug tab
        SettingsFragment debug = openTab(R.string.tab_debug);
        ListPreference env = (ListPreference) debug.findPreference(CONTEXT.getString(R.string.pref_login_env));
        env.setValue("apis-ste06");
        waitFor("the ste06 configuration", () -> "ste06".equals(config("environment")));
        assertEquals("apis-ste06", Base.getSettingsManager().getSavedEnvironment());

        // an alert override on a test environment is kept
        ((ListPreference) debug.findPreference(CONTEXT.getString(R.string.pref_env_alert_override))).setValue("alerts-ste02");
        waitFor("the override stored", () -> "alerts-ste02".equals(Base.getSettingsManager().getStringSetting(R.string.pref_env_alert_override, "", false)));

        // back to production: the core takes the production configuration and both overrides go
        ((ListPreference) debug.findPreference(CONTEXT.getString(R.string.pref_login_env))).setValue("apis");
        waitFor("the production configuration and no override", () -> "prod".equals(config("environment"))
                && Base.getSettingsManager().getStringSetting(R.string.pref_env_alert_override, "x", false).isEmpty());

        // an override picked while on production moves the app to the default test environment first
        ((ListPreference) debug.findPreference(CONTEXT.getString(R.string.pref_env_alert_override))).setValue("alerts-ste01");
        waitFor("the default test environment", () -> "ste06".equals(config("environment"))
                && "apis-ste06".equals(Base.getSettingsManager().getSavedEnvironment()));
    }

}
