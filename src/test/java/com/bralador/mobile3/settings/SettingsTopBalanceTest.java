package com.bralador.mobile3.settings;

import static com.bralador.mobile3.settings.SettingsPreferencesTest.openTab;
import static com.bralador.mobile3.settings.SettingsPreferencesTest.tap;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bralador.mobile3.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Settings, General tab: the balance in the action bar (HomeActivity reads both settings).
 * (One test in this class: the app's SettingsManager, made once a JVM, keeps the first test's
 * preference store, and this test reads what the settings screen stored.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTopBalanceTest extends SettingsFixture {
    @Test
    public void balanceInTheBarIsAllowedAfterItsNoteAndTurningItOffHidesIt() throws Exception {
        SettingsFragment general = openTab(R.string.tab_general);
        tap(general, R.string.pref_data_allow_top_balance);
        assertNotNull("the note", general.getParentFragmentManager().findFragmentByTag(SettingsFragment.TAG_BALANCES));
        assertTrue(AccountSettings.allowDisplayTopBalance());

        AccountSettings.setDisplayTopBalance(true); // shown (HomeActivity's logo on the Quotes tab)
        tap(general, R.string.pref_data_allow_top_balance);
        assertFalse(AccountSettings.allowDisplayTopBalance());
        assertFalse(AccountSettings.getDisplayTopBalance());
    }
}
