/*
 * Exercises the settings screen end to end under Robolectric. Static helpers open a given tab, tap
 * a preference's row, pick a choice in a list dialog and read the texts of a row. The tests use
 * these helpers to check what each preference changes in the core library, the app's managers or
 * the screens it starts. The helpers read the static CONTEXT, so a caller in another class must
 * assign it first, as SettingsFixture does. All tests but the list-dialog one log in first.
 */
package com.bralador.mobile3.settings;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bralador.mobile.Base;
import com.bralador.mobile.util.Util;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.RecentAnalyticsActivity;
import com.bralador.mobile3.activities.RecentNetworkActivity;
import com.bralador.mobile3.activities.SettingsActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.dialog.MessageDialogFragment;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.messaging.TDAFirebaseMessagingService;
import com.bralador.xplat.core.AlertSubscription;
import com.bralador.xplat.core.CallbackGetAlertSubscriptions;
import com.bralador.xplat.core.NetworkImpl;
import com.bralador.xplat.core.GetAlertSubscriptionsResponse;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.standin.StandInAuthorizationApi;
import com.bralador.xplat.standin.StandInCore;
import com.google.android.material.tabs.TabLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Settings: the preferences that change the app's behaviour, and the debug tab and screens of test builds. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPreferencesTest {
    /**
     * Starts the back end once, before this class's first test runs.
     */
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Assigned before each test and read by every static helper, including when a helper is called
     * from another test class.
     */
    static Context CONTEXT;

    @org.junit.Before
    public void context() {
        CONTEXT = RuntimeEnvironment.getApplication();
    }

    /** Opens Settings on the tab titled tabTitle and gives that tab's SettingsFragment once resumed. */
    static SettingsFragment openTab(int tabTitle) throws Exception {
        // A new SettingsActivity is built on each call, so each returned page belongs to a fresh
        // screen.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.Companion.createIntent(CONTEXT)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.fragment_settings_tabs);
        // Stays -1 when no tab has the title; if two tabs had the same title, the last index would
        // win.
        int index = -1;
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // contentEquals compares the String with the tab's CharSequence text character by
            // character, whatever its CharSequence class.
            if (CONTEXT.getString(tabTitle).contentEquals(tabs.getTabAt(i).getText())) index = i;
        }
        assertTrue("no tab " + CONTEXT.getString(tabTitle), index >= 0);
        // Selecting the tab makes the pager scroll to that page, which has its fragment created
        // and resumed through the main looper.
        tabs.getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment landing = activity.getSupportFragmentManager().findFragmentByTag(SettingsActivity.FRAGMENT_TAG_SETTINGS_LANDING);
        // Pager pages are tagged "f" plus their position, so the tab at index 2 is looked up as
        // "f2".
        String tag = "f" + index;
        // The page is not there at once, so the lookup is polled through waitFor until the
        // fragment exists and is resumed.
        waitFor("the settings page", () -> landing.getChildFragmentManager().findFragmentByTag(tag) != null
                && landing.getChildFragmentManager().findFragmentByTag(tag).isResumed());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the pager's scroll to the tab settles (a page left behind is paused)
        // Checked again after the pause for the scroll, so a page that was resumed mid-scroll and
        // then left does not pass.
        assertTrue(landing.getChildFragmentManager().findFragmentByTag(tag).isResumed());
        return (SettingsFragment) landing.getChildFragmentManager().findFragmentByTag(tag);
    }

    /** Taps the preference's row in the page's list, as a user does. */
    static void tap(SettingsFragment page, int key) {
        Preference pref = page.findPreference(CONTEXT.getString(key));
        // The message names the missing key, so a wrong key fails here rather than further down.
        assertNotNull(CONTEXT.getString(key), pref);
        ListView list = page.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity against the adapter's items, so only the very
            // Preference instance found above counts.
            if (list.getAdapter().getItem(i) == pref) {
                // A null view still fires the list's item click listener for this position and id,
                // as a touch on the row would.
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                // Idling lets any dialog or screen that the click starts appear before the caller
                // looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached when the preference exists but no adapter item is that instance.
        throw new AssertionError("no row for " + pref.getKey());
    }

    /** Taps the list preference's row and picks the row'th choice of its list dialog, then OK. */
    static void choose(SettingsFragment page, int key, int row) {
        tap(page, key);
        // Every list preference this helper is used with, including the trading method, is looked
        // up under TAG_TIMEOUT.
        DialogFragment list = (DialogFragment) page.getParentFragmentManager().findFragmentByTag(SettingsFragment.TAG_TIMEOUT);
        assertNotNull("the list of " + CONTEXT.getString(key), list);
        // row is zero-based: 2 picks the third choice, which is "15 minutes" in the login timeout
        // test.
        shadowOf(((com.bralador.mobile3.dialog.ListDialogFragment) list).getListView()).performItemClick(row);
        // android.R.id.button1 is the dialog's positive button, so the pick is confirmed as OK.
        list.getDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts that the preference's row shows in the page's list. */
    static List<String> row(SettingsFragment page, int key) {
        Preference pref = page.findPreference(CONTEXT.getString(key));
        ListView list = page.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView binds a fresh row for the item, and its texts are
            // read from that.
            if (list.getAdapter().getItem(i) == pref) return StandInLogIn.texts(list.getAdapter().getView(i, null, list));
        }
        throw new AssertionError("no row for " + pref.getKey());
    }

    static String config(String key) {
        // The cast holds only while the running core is a StandInCore; other test classes use this
        // to poll the active environment.
        return ((StandInCore) XplatCoreLib.getXplatCore()).getConfigValue(key, null);
    }

    @Test
    public void debugTabRevokeAsksFirstThenDropsTheAccessToken() throws Exception {
        LogIn.as("demo", "demo123");
        // Revoke sits on the Debug tab, so the test-build flag is set before the screen is built.
        Util.TEST_BUILD = true;
        StandInAuthorizationApi auth = (StandInAuthorizationApi) XplatCoreLib.getXplatCore().getAuthorizationApi();
        assertNotNull(auth.getAccessToken());
        SettingsFragment debug = openTab(R.string.tab_debug);
        tap(debug, R.string.pref_login_revoke);
        // The tap only shows the confirmation under TAG_REVOKE; the token is checked again so the
        // question alone must not drop it.
        DialogFragment ask = (DialogFragment) debug.getParentFragmentManager().findFragmentByTag(SettingsFragment.TAG_REVOKE);
        assertNotNull("the revoke question", ask);
        assertNotNull(auth.getAccessToken());
        // Confirming with the positive button must clear the access token once the looper has run.
        ask.getDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(auth.getAccessToken());
    }

    @Test
    public void loginRowsShowTheCoreValueAlsoAfterATimeoutIsPicked() throws Exception {
        LogIn.as("demo", "demo123");
        SettingsFragment general = openTab(R.string.tab_general);
        // Before any change the timeout row reads "5 minutes".
        assertTrue(row(general, R.string.pref_login_method).contains(CONTEXT.getString(R.string.login_type_desc)));
        assertTrue(row(general, R.string.pref_login_timeout).contains("5 minutes"));
        // "15 minutes", then OK
        choose(general, R.string.pref_login_timeout, 2);
        // The third choice must reach the core as a 15-minute lock timeout, and the row must then
        // show the same value.
        assertEquals(15, XplatCoreLib.getXplatCore().getSettingsApi().getAuthSettings().getLockTimeoutInMinutes());
        assertTrue(row(general, R.string.pref_login_timeout).contains("15 minutes"));
    }

    @Test
    public void priceAlertPushSwitchSubscribesTheRegisteredDevice() throws Exception {
        LogIn.as("demo", "demo123");
        // the push service's new token registers the device
        Robolectric.buildService(TDAFirebaseMessagingService.class).create().get().onNewToken("fcm-settings-1");
        // the alert manager keeps the registered token's hash
        waitFor("the device's registration", () -> !"no-token".equals(Base.getSettingsManager().getStringSetting("alertToken", "no-token", false)));
        // The Settings tab is opened only after the device's token has been stored.
        SettingsFragment general = openTab(R.string.tab_general);
        tap(general, R.string.pref_notification_price_alerts);
        // The result note is shown after a delay, so its fragment is polled under TAG_ALERTS.
        waitFor("the result note", () -> general.getParentFragmentManager().findFragmentByTag(SettingsFragment.TAG_ALERTS) != null);
        MessageDialogFragment note = (MessageDialogFragment) general.getParentFragmentManager().findFragmentByTag(SettingsFragment.TAG_ALERTS);
        // Texts are collected from the whole view tree of the dialog's window, so the note matches
        // wherever it is laid out.
        List<String> shown = StandInLogIn.texts(note.getDialog().getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(CONTEXT.getString(R.string.alerts_setting_system_note)));
        assertTrue(((android.preference.CheckBoxPreference) general.findPreference(CONTEXT.getString(R.string.pref_notification_price_alerts))).isChecked());

        List<AlertSubscription> subscribed = new ArrayList<>();
        // The subscriptions are read back from the core; the callback fills the list, which is
        // polled until it has entries.
        XplatCoreLib.getXplatCore().getAlertsApi().getAlertSubscriptions(new CallbackGetAlertSubscriptions() {
            @Override
            public void callback(GetAlertSubscriptionsResponse response) {
                subscribed.addAll(response.getAlertSubscription());
            }
        });
        waitFor("the subscriptions", () -> !subscribed.isEmpty());
        // allMatch is true on an empty stream, which is why the list was awaited; every
        // subscription must carry the token given to onNewToken.
        assertTrue(subscribed.stream().allMatch(a -> a.getDeviceToken().equals("fcm-settings-1")));
    }

    @Test
    public void tradeTabSetsTheTradingValidationMethodAndTimeoutInTheCore() throws Exception {
        LogIn.as("demo", "demo123");
        SettingsFragment trade = openTab(R.string.tab_trade);
        // the core offers PIN and PASSWORD for trading
        choose(trade, R.string.pref_trading_method, 1);
        com.bralador.xplat.core.SettingsApi settings = XplatCoreLib.getXplatCore().getSettingsApi();
        // Choice 1 of the method list is PASSWORD.
        assertEquals(com.bralador.xplat.core.IdentityType.PASSWORD, settings.getAuthSettings().getTradeValidationMethod());
        choose(trade, R.string.pref_trade_pass_timeout, 2);
        // The third timeout choice gives 15 minutes, and the method must still be PASSWORD
        // afterwards.
        assertEquals(15, settings.getAuthSettings().getTradeTimeoutInMinutes());
        assertEquals(com.bralador.xplat.core.IdentityType.PASSWORD, settings.getAuthSettings().getTradeValidationMethod());
    }

    @Test
    public void tradingByPinAsksForANewPinAndACancelKeepsTheOldMethod() throws Exception {
        LogIn.as("demo", "demo123");
        com.bralador.xplat.core.SettingsApi settings = XplatCoreLib.getXplatCore().getSettingsApi();
        // Starts from PASSWORD with a timeout of 0, so the cancel has a known method to keep.
        settings.setValidateTradeSettings(com.bralador.xplat.core.IdentityType.PASSWORD, 0);
        SettingsFragment trade = openTab(R.string.tab_trade);
        choose(trade, R.string.pref_trading_method, 0); // PIN
        // Choosing PIN starts the PIN entry screen; the intent it was started with is fetched and
        // must exist.
        android.content.Intent newPin = StandInLogIn.started(com.bralador.xplat.core.activities.PinDialogActivity.class);
        assertNotNull("the new PIN screen", newPin);
        com.bralador.xplat.core.activities.PinDialogActivity pin =
                Robolectric.buildActivity(com.bralador.xplat.core.activities.PinDialogActivity.class, newPin).setup().get();
        // The negative button cancels the PIN screen; afterwards both the core and the
        // preference's summary must still say password.
        pin.findViewById(R.id.dialog_button_negative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(com.bralador.xplat.core.IdentityType.PASSWORD, settings.getAuthSettings().getTradeValidationMethod());
        ListPreference method = (ListPreference) trade.findPreference(CONTEXT.getString(R.string.pref_trading_method));
        assertEquals(CONTEXT.getString(R.string.password_type_desc), method.getSummary().toString());
    }

    @Test
    public void permissionsTabShowsTheSelectedAccountsPermissions() throws Exception {
        LogIn.as("demo", "demo123");
        // A fixed account is selected, so the permission rows belong to it.
        Base.getAccountManager().setSelectedAccount("490000001");
        SettingsFragment permissions = openTab(R.string.tab_permissions);
        com.bralador.mobile.model.LoginSession.Account account = Base.getAccountManager().getSelectedAccount();
        String yes = CONTEXT.getString(R.string.settings_permission_yes), no = CONTEXT.getString(R.string.settings_permission_no);
        // The block is retried through untilPasses while the rows are still being filled.
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(permissions.getListView());
            // each row: its title, then the account's value
            assertEquals(account.hasStockTrading() ? yes : no, shown.get(shown.indexOf(CONTEXT.getString(R.string.settings_permission_stock_trading)) + 1));
            assertEquals(account.hasMarginTrading() ? yes : no, shown.get(shown.indexOf(CONTEXT.getString(R.string.settings_permission_margin_trading)) + 1));
            // Option trading shows the account's level upper-cased (a level "a" shows as "A"), or
            // the "no" text when there is none.
            assertEquals(account.hasOptionTrading() ? account.getOptionTrading().toUpperCase() : no,
                    shown.get(shown.indexOf(CONTEXT.getString(R.string.settings_permission_option_trading)) + 1));
            String nyse = shown.get(shown.indexOf(CONTEXT.getString(R.string.settings_permission_nyse)) + 1);
            // The NYSE row follows the session rather than the account: the realtime or the
            // delayed text.
            assertEquals(CONTEXT.getString(Base.getAccountManager().getSession().hasRealtimeNyseQuotes() ? R.string.realtime : R.string.delayed), nyse);
        });
    }

    @Test
    public void debugScreensListTheRecentRequestsAndAnalytics() throws Exception {
        LogIn.as("demo", "demo123");
        RecentNetworkActivity network = Robolectric.buildActivity(RecentNetworkActivity.class).setup().get();
        ListView requests = network.findViewById(R.id.requests);
        // Polled until the list has more than one row.
        waitFor("the requests", () -> requests.getAdapter().getCount() > 1);
        TextView header = network.findViewById(R.id.header);
        // The header must read like "3 of 12 requests": both counts positive and without a leading
        // zero.
        assertTrue(header.getText().toString(), header.getText().toString().matches("[1-9]\\d* of [1-9]\\d* requests"));

        RecentAnalyticsActivity analytics = Robolectric.buildActivity(RecentAnalyticsActivity.class).setup().get();
        TextView data = analytics.findViewById(R.id.analytics);
        // The analytics text only has to be non-empty.
        waitFor("the analytics", () -> data.getText().length() > 0);
    }

    @Test
    public void listDialogKeepsItsSettersListenerAcrossPauseAndResume() throws Exception {
        org.robolectric.android.controller.ActivityController<SettingsActivity> screen =
                Robolectric.buildActivity(SettingsActivity.class, SettingsActivity.Companion.createIntent(CONTEXT)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is built on its own, with no preference behind it, so only its listener
        // handling is tested.
        com.bralador.mobile3.dialog.ListDialogFragment dialog = new com.bralador.mobile3.dialog.ListDialogFragment();
        dialog.setItems(new CharSequence[] {"One", "Two"});
        List<Integer> clicked = new ArrayList<>();
        dialog.setOnListDialogClick((list, parent, view, position, id) -> clicked.add(position));
        dialog.show(screen.get().getSupportFragmentManager(), "list");
        shadowOf(Looper.getMainLooper()).idle();
        // the screen is turned off and on again
        screen.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Position 1 is "Two"; the list must be exactly [1], so the listener set before the pause
        // fires once after the resume.
        shadowOf(dialog.getListView()).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(java.util.Collections.singletonList(1), clicked);
        // The screen is taken through pause, stop and destroy at the end.
        screen.pause().stop().destroy();
    }

    @Test
    public void sharedRequestsCarryOnlyTheStartOfTheirAuthorization() throws Exception {
        LogIn.as("demo", "demo123");
        // The first recorded request with an Authorization header gives the full value; get()
        // fails the test if there is none.
        String authorization = NetworkImpl.recentRequests.stream()
                .filter(r -> r.request.getRequestHeaders() != null && r.request.getRequestHeaders().containsKey("Authorization"))
                .findFirst().get().request.getRequestHeaders().get("Authorization");
        RecentNetworkActivity network = Robolectric.buildActivity(RecentNetworkActivity.class).setup().get();
        ListView requests = network.findViewById(R.id.requests);
        waitFor("the requests", () -> requests.getAdapter().getCount() > 1);

        network.findViewById(R.id.share).performClick();
        // Share starts a chooser, whose EXTRA_INTENT carries the send intent and the shared text
        // in EXTRA_TEXT.
        Intent chooser = shadowOf(network).getNextStartedActivity();
        String shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // as the request's details show it: its first 20 characters
        assertFalse(shared.contains(authorization));
        // The value must appear as its first 20 characters followed by "...", so a 40-character
        // header shows only half of it.
        assertTrue(shared, shared.contains(authorization.substring(0, 20) + "..."));
    }
}
