package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.Base;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.Action;
import com.bralador.mobile3.R;
import com.bralador.mobile3.actionbar.ActionBarActivity;
import com.bralador.mobile3.actionbar.ActionMenuItemView;
import com.bralador.mobile3.dialog.MaterialAlertDialogFragment;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.settings.AccountSettings;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.activities.LoginActivity;
import com.bralador.xplat.standin.StandInClickstreamApi;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the log-in test runs before the one that starts a log-in
public class HomeActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @After
    public void logOutAndResetSettings() throws Exception {
        // the app's managers are static: leave no session or changed setting to the next test
        StandInLogIn.logOut();
        // The allow and display flags for the top balance go back to off, because the balance test
        // turns allow on.
        Base.getSettingsManager().putBooleanSetting(R.string.pref_data_allow_top_balance, false, false);
        Base.getSettingsManager().putBooleanSetting(R.string.pref_data_display_top_balance, false, false);
    }

    @Test
    public void launcherIntentShowsTheFourTabs() {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent that the package manager gives for this package must name
        // HomeActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());

        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        // Idling runs the work the activity posted during setup, so the tabs exist when they are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.getAppActionBar().getTabLayout();
        assertEquals(4, tabs.getTabCount());
        // The expected labels are in tab order, so index i of names is checked against tab i.
        int[] names = {R.string.tab_dashboard, R.string.tab_quotes, R.string.tab_research, R.string.tab_accounts};
        for (int i = 0; i < names.length; i++) {
            assertEquals(context.getString(names[i]), tabs.getTabAt(i).getText().toString());
        }
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        // The pager's adapter must hold one page per tab.
        assertEquals(4, pager.getAdapter().getItemCount());
    }

    @Test
    public void deepLinksOpenTheDashboardOrTheAppsSystemSettings() {
        // the app's links (its scheme, as Application.handleUri sends them) are implicit VIEW intents for the home screen,
        // but for the contact link, which Contact Us takes
        for (String link : new String[]{"tdamobile://dashboard", "tdamobile://device/settings", "tdamobile://contactus/"}) {
            // With MATCH_DEFAULT_ONLY, only filters that also declare the default category can
            // match. The browsable category is the one Android adds to links opened from a
            // browser.
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE), PackageManager.MATCH_DEFAULT_ONLY);
            assertNotNull(link, target);
            // The contact link is the one case expected to resolve to ContactUsActivity; the other
            // two must resolve to HomeActivity.
            assertEquals((link.contains("contactus") ? ContactUsActivity.class : HomeActivity.class).getName(), target.activityInfo.name);
        }

        // a dashboard link arriving while another tab is shown brings back the Dashboard tab
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        HomeActivity activity = controller.get();
        // Passing false switches the page without animation, so the position changes at once.
        pager(activity).setCurrentItem(2, false);
        // Pausing, delivering the new intent and resuming replays what a running screen goes
        // through when a link reaches it.
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("tdamobile://dashboard"))).resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, pager(activity).getCurrentItem());

        // device/settings opens the system page of this app; other device paths open nothing
        clearStarted();
        // start builds a HomeActivity for the link. The notifications link must start no
        // app-details page, and because nextStarted drains the queue while it searches, only the
        // settings link's intents are left to search next.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("tdamobile://device/notifications")));
        assertNull(nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("tdamobile://device/settings")));
        Intent settings = nextStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertNotNull(settings);
        // The app-details page is aimed at this app through a package: data URI that carries its
        // package name.
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());
    }

    @Test
    public void environmentExtrasPickOnlyKnownEnvironments() {
        // The saved environment is kept before the test, so the test can show that an unknown one
        // leaves it unchanged.
        String before = Base.getSettingsManager().getSavedEnvironment();
        // an unknown environment changes nothing, not even the overrides
        start(new Intent(Intent.ACTION_MAIN).putExtra("env", "apis-nowhere").putExtra("alert_env", "alerts-ste02"));
        // The unknown env also leaves the alert override empty, although that override's own value
        // is a known environment.
        assertEquals(before, Base.getSettingsManager().getSavedEnvironment());
        assertEquals("", Base.getSettingsManager().getStringSetting(R.string.pref_env_alert_override, "", false));

        // a known one is saved; an unknown alert override is dropped, a known paperfree one kept
        start(new Intent(Intent.ACTION_MAIN).putExtra("env", " apis-ste01 ")
                .putExtra("alert_env", "alerts-ste99").putExtra("paperfree_env", "paperfree-ste01"));
        // The spaces around the name are trimmed before it is saved.
        assertEquals("apis-ste01", Base.getSettingsManager().getSavedEnvironment());
        assertEquals("", Base.getSettingsManager().getStringSetting(R.string.pref_env_alert_override, "", false));
        // The paperfree override is kept while the alert override in the same intent is dropped.
        assertEquals("paperfree-ste01", Base.getSettingsManager().getStringSetting(R.string.pref_env_paperfree_override, "", false));
    }

    @Test
    public void inAppMessageCautionOpensInfoActivityOnce() throws Exception {
        // A MAIN intent gives a plain launch with no link.
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // the cms in-app message is loaded
        StandInLogIn.waitFor(() -> Base.getMarketingManager().getInAppMessage() != null);

        // the page with the message's tests has loaded; a test script reports the weekend rule
        WebView webView = activity.findViewById(R.id.webview);
        // Reporting progress 100 through the web view's chrome client signals a finished page
        // load, as the web view itself would, before the scripts call in.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        // The bridge object the page's scripts call is fetched from the web view's shadow by its
        // name. It is invoked by reflection because the test holds it only as an Object.
        Object appJs = shadowOf(webView).getJavascriptInterface("appJS");
        appJs.getClass().getMethod("jsFunc_DisplayCaution", String.class).invoke(appJs, "market-weekend");
        // A second caution right after the first checks that only one info screen is started.
        appJs.getClass().getMethod("jsFunc_DisplayCaution", String.class).invoke(appJs, "market-holiday");

        Intent caution = nextStarted(InfoActivity.class);
        assertNotNull(caution);
        assertEquals("caution", caution.getStringExtra("extraKey"));
        // The caution screen is told which rule to show through its extras: the key selects the
        // caution page and the mode names the rule.
        assertEquals("market-weekend", caution.getStringExtra("extraMode"));
        assertNull("one caution only", nextStarted(InfoActivity.class));
        assertFalse(activity.isFinishing()); // the rule is not blocking

        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, caution).setup().get();
        assertEquals(info.getString(R.string.info_caution_title), info.getTitle().toString());
        WebView page = info.findViewById(R.id.info_caution_webview);
        // The caution page is loaded as data with a base URL, and that HTML must carry the weekend
        // text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("closed for the weekend"));
        // the message lets the user hide it: closing asks first
        topItem(info, R.id.action_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hide question is a fragment tagged in.app.confirm, and the info screen stays open
        // while it is unanswered.
        assertNotNull("the hide question", info.getSupportFragmentManager().findFragmentByTag("in.app.confirm"));
        assertFalse(info.isFinishing());
    }

    @Test
    public void logOutDialogAnswersAfterTheScreenIsRecreated() throws Exception {
        // Logging in before the screen is built gives it a menu with log-out in it.
        StandInLogIn.logIn("demo", "demo123");
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class,
                new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), HomeActivity.class)).setup();
        // The first layout pass lets the bar place its items, so the overflow can be opened.
        layout(screen.get());
        chooseFromOverflow(screen.get(), R.id.action_logout);
        logoutDialog(screen.get());
        // the screen is rotated: the dialog comes back without newInstance
        screen.recreate();
        layout(screen.get());
        MaterialAlertDialogFragment dialog = logoutDialog(screen.get());
        ((android.app.AlertDialog) dialog.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The end of the session is waited for rather than read at once, and the label names the
        // wait if the session never ends.
        StandInLogIn.waitFor("the log-out", () -> !Base.getAccountManager().isLoggedIn());
    }

    @Test
    public void menuBeforeLogInOffersLogInAndOpensItsScreens() throws Exception {
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // start has already laid the window out, so the bar's buttons reflect the logged-out
        // state.
        assertNotNull(topItem(activity, R.id.action_login_top));
        assertNull("trade needs a log-in", topItem(activity, R.id.action_trade_top));
        List<Integer> overflow = overflowIds(activity);
        assertTrue(overflow.contains(R.id.action_login));
        assertTrue(overflow.contains(R.id.action_settings));
        assertTrue(overflow.contains(R.id.action_education_videos));
        // None of these items may be offered before log-in.
        for (int id : new int[]{R.id.action_logout, R.id.action_login_new_user, R.id.action_my_profile,
                R.id.action_message_center, R.id.action_ux_qa}) {
            assertFalse(overflow.contains(id));
        }

        // Each assertOpens clears the queue, chooses the item from the overflow and expects an
        // intent for the given screen.
        assertOpens(activity, R.id.action_settings, SettingsActivity.class);
        assertOpens(activity, R.id.action_education_videos, EducationVideoActivity.class);
        Intent about = assertOpens(activity, R.id.action_about, InfoActivity.class);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, about).setup().get();
        // About opens the same InfoActivity as the caution does, this time titled with the about
        // title.
        assertEquals(info.getString(R.string.info_about_title), info.getTitle().toString());

        topItem(activity, R.id.action_search).performClick();
        // Search is started for a result, so its intent comes from the activity's for-result queue
        // rather than the application's queue.
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

        // log in from the bar's LOG IN: the core opens its web log-in
        clearStarted();
        // The log-in screen may be started some time after the click, so the condition reads the
        // queue again on each check.
        topItem(activity, R.id.action_login_top).performClick();
        StandInLogIn.waitFor(() -> nextStarted(LoginActivity.class) != null);
    }

    @Test
    public void afterLogInTheMenuOffersTradeAndTheLogoTogglesTheBalance() throws Exception {
        // one log-in for what a logged-in user gets: the menu items and the balance in the bar
        Base.getSettingsManager().putBooleanSetting(R.string.pref_data_allow_top_balance, true, false);
        // The balance can appear in the bar only because its allow flag was turned on before the
        // screen is built.
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The bar's components fetched with 2 and 256 are the views this test treats as the logo
        // and the balance.
        View logo = activity.getAppActionBar().getComponent(2);
        View info = activity.getAppActionBar().getComponent(256);

        // logged out: the logo does nothing
        pager(activity).setCurrentItem(1, false);
        // On the second tab while logged out, the click leaves the balance hidden.
        logo.performClick();
        assertEquals(View.GONE, info.getVisibility());

        StandInLogIn.logIn("demo", "demo123");
        // on the Dashboard tab the logo does nothing either
        pager(activity).setCurrentItem(0, false);
        logo.performClick();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(AccountSettings.getDisplayTopBalance());

        // Back on the second tab, now logged in, the logo click swaps the logo for the balance and
        // saves the display flag.
        pager(activity).setCurrentItem(1, false);
        logo.performClick();
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(View.GONE, logo.getVisibility());
        assertTrue(AccountSettings.getDisplayTopBalance());
        // The balance row names the account that the account manager has selected.
        assertEquals(Base.getAccountManager().getSelectedAccount().getDisplayName(),
                ((android.widget.TextView) activity.findViewById(R.id.actionbar_account)).getText().toString());

        // Tapping the balance reverses the swap and clears the flag.
        info.performClick();
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertFalse(AccountSettings.getDisplayTopBalance());

        // the balance stays off on the other tabs
        logo.performClick();
        // The balance is turned on again, then moving to the third tab must hide it.
        pager(activity).setCurrentItem(2, false);
        assertEquals(View.GONE, info.getVisibility());
        pager(activity).setCurrentItem(0, false);
        // Back on the Dashboard, a layout pass lets the bar rebuild its items for the logged-in
        // state before they are read.
        layout(activity);

        assertNull(topItem(activity, R.id.action_login_top));
        List<Integer> overflow = overflowIds(activity);
        assertTrue(overflow.contains(R.id.action_logout));
        assertTrue(overflow.contains(R.id.action_login_new_user));
        assertTrue(overflow.contains(R.id.action_my_profile));
        assertFalse(overflow.contains(R.id.action_login));

        clearStarted();
        // The trade button is in the top bar only for a user who may trade, and clicking it starts
        // the trade screen.
        ActionMenuItemView trade = topItem(activity, R.id.action_trade_top);
        assertNotNull("the demo user may trade", trade);
        trade.performClick();
        assertNotNull(nextStarted(TradeActivity.class));
        assertOpens(activity, R.id.action_my_profile, MyProfileActivity.class);
        // Each overflow item of the logged-in menu is chosen through the open popup, as a user
        // would choose it.
        assertOpens(activity, R.id.action_biometric_intercept, BiometricInterceptActivity.class);

        // log out asks first; cancel keeps the session, log out ends it
        chooseFromOverflow(activity, R.id.action_logout);
        MaterialAlertDialogFragment dialog = logoutDialog(activity);
        // The dialog callbacks are called directly with the dialog's tag in place of button
        // presses. Neutral cancels, and the dialog is then dismissed by hand.
        activity.onDialogNeutralButtonClicked("tagLogout");
        dialog.dismiss();
        assertTrue(Base.getAccountManager().isLoggedIn());
        chooseFromOverflow(activity, R.id.action_logout);
        // Choosing the item again shows a fresh confirmation before the positive answer logs out.
        logoutDialog(activity);
        activity.onDialogPositiveButtonClicked("tagLogout");
        StandInLogIn.waitFor(() -> !Base.getAccountManager().isLoggedIn());
        layout(activity);
        // After the log-out and a layout pass, the bar offers LOG IN again.
        assertNotNull(topItem(activity, R.id.action_login_top));
    }

    @Test
    public void loggedInUserIsValidatedWithThePasswordGivenAtLogIn() throws Exception {
        // the form log-in hands the typed password to login(), which starts the web log-in
        Base.getAccountManager().login("demo", "demo123", null, null);
        StandInLogIn.logIn("demo", "demo123");
        assertTrue(Base.getAccountManager().validatePassword("demo123"));
        assertFalse(Base.getAccountManager().validatePassword("demo12"));
    }

    @Test
    public void tabViewsReachTheAnalyticsVendors() throws Exception {
        HomeActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The log is cleared first so that only lines from the tab switch are counted.
        ShadowLog.clear();
        pager(activity).setCurrentItem(2, false);

        // This section name is reported for the third tab, and both log tags and the clickstream
        // must carry it.
        String section = "android:phone:research:overview";
        waitForLog("ADMS_Measurement", "trackAppState " + section);
        waitForLog("Localytics", "tagScreen " + section);
        StandInClickstreamApi clickstream = (StandInClickstreamApi) XplatCoreLib.getXplatCore().getClickstreamApi();
        // the clickstream page view
        StandInLogIn.waitFor(() -> clickstream.getTracked().stream().anyMatch(event ->
                "PAGENAME".equals(event.optString("name")) && section.equals(event.optString("context"))));

        // the same action twice within a second reaches the vendors once
        ShadowLog.clear();
        Tracker.track(new Action("android:phone:menu:header:alerts", VendorType.OMNITURE));
        Tracker.track(new Action("android:phone:menu:header:alerts", VendorType.OMNITURE));
        Tracker.track(new Action("android:phone:menu:header:more", VendorType.OMNITURE));
        // The different third action is waited for first, so the repeated action is counted only
        // after something from this batch has reached the log.
        waitForLog("ADMS_Measurement", "trackEvents android:phone:menu:header:more");
        assertEquals(1, countLogs("ADMS_Measurement", "trackEvents android:phone:menu:header:alerts"));
    }

    // --- helpers ---

    private static HomeActivity start(Intent intent) {
        // setClass makes the intent explicit for HomeActivity while keeping its action, extras and
        // data.
        intent.setClass(RuntimeEnvironment.getApplication(), HomeActivity.class);
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        // Lays the window out before returning, so callers can look up bar items right away.
        layout(activity);
        return activity;
    }

    private static void layout(Activity activity) {
        // The idle before measuring runs pending work such as menu updates, and the idle after
        // runs whatever the layout pass posts.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // An exact 480 by 800 pixel window gives the bar a width to split its items into buttons
        // and overflow entries.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewPager2 pager(HomeActivity activity) {
        return activity.findViewById(R.id.activity_home_viewpager);
    }

    /** The shown action button of the bar for the item, or null. */
    private static ActionMenuItemView topItem(Activity activity, int itemId) {
        // Lays out first, so the answer reflects the bar's current items.
        layout(activity);
        return findItemView(activity.getWindow().getDecorView(), itemId);
    }

    /** The shown action button of the item under view (the bar's), or null. */
    public static ActionMenuItemView findItemView(View view, int itemId) {
        // A hidden view hides its whole subtree, so a button under a gone parent counts as not
        // shown.
        if (view.getVisibility() != View.VISIBLE) return null;
        // A view matches when it is a bar button whose menu item carries the wanted id.
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return (ActionMenuItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ActionMenuItemView found = findItemView(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens the overflow through the bar's more button, as a user does. */
    private static ListPopupWindow openOverflow(ActionBarActivity activity) {
        // The overflow is reached through the bar's more button, so the test fails if that button
        // is not shown.
        ActionMenuItemView more = topItem(activity, R.id.action_more);
        assertNotNull("more button", more);
        more.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shadow keeps the ListPopupWindow shown most recently, which is the overflow just
        // opened.
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        return popup;
    }

    private static List<Integer> overflowIds(ActionBarActivity activity) {
        ListPopupWindow popup = openOverflow(activity);
        List<Integer> ids = new ArrayList<>();
        ListAdapter adapter = popup.getListView().getAdapter();
        // Each row's adapter id is the menu item's id, narrowed from long to int for comparison
        // with R.id values.
        for (int i = 0; i < adapter.getCount(); i++) ids.add((int) adapter.getItemId(i));
        // Dismissing the popup closes the overflow before the next helper opens it again.
        popup.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    private static void chooseFromOverflow(ActionBarActivity activity, int itemId) {
        ListPopupWindow popup = openOverflow(activity);
        ListAdapter adapter = popup.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemId(i) == itemId) {
                // The popup's item click picks the row as a tap would, and idling runs the action
                // the click posts.
                popup.performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The failure names the item by its resource entry name, such as action_logout, rather
        // than its number.
        throw new AssertionError("not in the overflow: " + activity.getResources().getResourceEntryName(itemId));
    }

    static Intent assertOpens(ActionBarActivity activity, int itemId, Class<? extends Activity> screen) {
        // Clearing first keeps an intent started earlier from passing as the one this item starts.
        clearStarted();
        chooseFromOverflow(activity, itemId);
        Intent intent = nextStarted(screen);
        assertNotNull(activity.getResources().getResourceEntryName(itemId) + " opens " + screen.getSimpleName(), intent);
        return intent;
    }

    private static MaterialAlertDialogFragment logoutDialog(HomeActivity activity) {
        // The log-out confirmation is found by its fragment tag, the same tag the tests pass to
        // the dialog callbacks.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("tagLogout");
        assertNotNull("log-out confirmation", dialog);
        return (MaterialAlertDialogFragment) dialog;
    }

    private static void clearStarted() {
        // Each call removes one intent from the application's queue, and the loop ends once the
        // queue is empty.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // drop
        }
    }

    private static Intent nextStarted(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, and intents for other screens
            // are consumed on the way, so a later search will not see them.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private static Intent nextStarted(String action) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // Intents with other actions, including those with no action, are consumed and dropped
            // while searching.
            if (action.equals(next.getAction())) return next;
        }
        return null;
    }

    private static int countLogs(String tag, String message) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A log line counts when it is the exact message or the message followed by a space,
            // so "trackEvents a" counts "trackEvents a x" but not "trackEvents ab".
            if (item.msg.equals(message) || item.msg.startsWith(message + " ")) n++;
        }
        return n;
    }

    private static void waitForLog(String tag, String message) throws InterruptedException {
        // The tag and message label the wait, so a timeout names the log line that never came.
        StandInLogIn.waitFor(tag + ": " + message, () -> countLogs(tag, message) > 0);
    }
}
