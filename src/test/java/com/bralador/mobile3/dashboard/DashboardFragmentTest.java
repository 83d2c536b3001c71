/*
 * Checks the dashboard tab of the home screen after a log-in against the back end. It covers which
 * module fragments the tab holds, the texts they show, what the contact card and contact message
 * open, and the messages shown to an account in a day-trading call. Each test builds HomeActivity,
 * idles the looper, logs in and turns the pager to page 0. It then polls, since the modules fill
 * in asynchronously. A log-out runs after each test, before the next one builds its own screen.
 */
package com.bralador.mobile3.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.ContactUsActivity;
import com.bralador.mobile3.activities.DayTradingCardFragment;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.mobile3.activities.MyProfileActivity;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.myProfile.MyProfileWebPagesTest;
import com.bralador.mobile3.trade.PatternDayTradingUtil;
import com.bralador.standin.server.BackEndServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The dashboard tab after log-in: its modules, filled from the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DashboardFragmentTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * Returns the first DashboardFragment among the activity's top-level fragments, or null while
     * the pager has not created it. Callers poll or assert on the result.
     */
    private static Fragment dashboard(HomeActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DashboardFragment) return f;
        }
        return null;
    }

    @After
    public void logOut() throws Exception {
        StandInLogIn.logOut();
    }

    @Test
    public void modulesAfterLogInShowTheUsersAccountsAndTheMarket() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.logIn("demo", "demo123");
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        // false turns off smooth scrolling, so the pager jumps straight to the dashboard page.
        pager.setCurrentItem(0, false);

        // Declared outside the polled block so the last snapshot of texts is still there for the
        // contact card check after it.
        List<String> shown = new ArrayList<>();
        // The block is rerun until all its assertions hold, so each round starts by checking that
        // every module tag is present.
        StandInLogIn.untilPasses(() -> {
            assertNotNull(dashboard(activity));
            for (String module : new String[]{DashboardFragment.FRAGMENT_TAG_INDICES, DashboardFragment.FRAGMENT_TAG_ACCOUNT_PICKER,
                    DashboardFragment.FRAGMENT_TAG_MESSAGES, DashboardFragment.FRAGMENT_TAG_BALANCES, DashboardFragment.FRAGMENT_TAG_POSITIONS,
                    DashboardFragment.FRAGMENT_TAG_DMU, DashboardFragment.FRAGMENT_TAG_CUSTOMIZE_MODULES}) {
                assertNotNull("module " + module, dashboard(activity).getChildFragmentManager().findFragmentByTag(module));
            }
            // Cleared each round so texts from an earlier, incomplete pass cannot satisfy the
            // checks.
            shown.clear();
            shown.addAll(StandInLogIn.texts(activity.getWindow().getDecorView()));
            // the market session of the indices card, and the account's positions
            assertTrue("dashboard: " + shown, shown.contains("AAPL") && shown.contains("MSFT"));
            assertTrue("dashboard: " + shown, shown.contains("Markets Open") || shown.contains("Futures") || shown.contains("Market Closed"));
            // each index beside its name
            assertTrue("dashboard: " + shown, shown.contains("Dow") && shown.contains("Nasdaq") && shown.contains("S&P 500"));
            // demo's individual account has contact details to verify: the messages card shows it
            assertTrue("dashboard: " + shown, shown.contains("Verify Contact Information"));
            // the news is of the days asked (the app sends its start in epoch seconds), not of 1970
            assertTrue("dashboard: " + shown, shown.stream().anyMatch(t -> t.matches(".*ET \\d+/\\d\\d/\\d{4}.*"))
                    && shown.stream().noneMatch(t -> t.contains("/1970")));
        });
        // the contact card can be seen and tapped
        Fragment dashboard = dashboard(activity);
        View contact = dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_CONTACT_US).requireView();
        // A height above zero means the card was laid out, not just attached.
        assertTrue("contact card: " + shown, contact.getHeight() > 0 && shown.contains("Contact Us"));
        contact.performClick();
        assertNotNull(StandInLogIn.started(ContactUsActivity.class));

        // the indices countdown ticks on its own timer thread: a tick that lands after the screen
        // is gone finds no view to write to
        IndicesFragment indices = (IndicesFragment) dashboard.getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_INDICES);
        // The screen is torn down first and the tick is then delivered by hand. The test passes
        // only if that late tick throws nothing.
        controller.pause().stop().destroy();
        indices.updateCountDownTimer("1:00:00");
        // Runs anything the tick posted to the main thread, so a failure there also surfaces in
        // this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void contactMessageOpensTheContactPageOfItsAccount() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.logIn("demo", "demo123");
        ((ViewPager2) activity.findViewById(R.id.activity_home_viewpager)).setCurrentItem(0, false);
        StandInLogIn.waitFor(() -> StandInLogIn.texts(activity.getWindow().getDecorView()).contains("Verify Contact Information"));
        while (shadowOf(activity).getNextStartedActivity() != null) ; // what the log-in started

        // the message's link goes to the screen that takes it, as on a device
        dashboard(activity).getChildFragmentManager().findFragmentByTag(DashboardFragment.FRAGMENT_TAG_MESSAGES)
                .requireView().findViewById(R.id.item_view_pager_message).performClick();
        // The first intent left is the message's link. Resolving it through the package manager
        // checks that the app's declared intent filters send it to MyProfileActivity.
        Intent link = shadowOf(activity).getNextStartedActivity();
        ResolveInfo taker = activity.getPackageManager().resolveActivity(link, 0);
        assertNotNull("nothing takes " + link.getData(), taker);
        assertEquals(MyProfileActivity.class.getName(), taker.activityInfo.name);
        // Home is paused before the profile screen is built and stopped after it, in the order
        // Android uses when one activity replaces another.
        controller.pause();
        MyProfileActivity profile = Robolectric.buildActivity(MyProfileActivity.class, link).setup().get();
        controller.stop();
        // the contact verification page loads its script, and once it is ready it is sent the account of the message
        WebView[] page = new WebView[1];
        StandInLogIn.waitFor(() -> {
            Fragment shown = profile.getSupportFragmentManager().findFragmentById(R.id.my_profile_container);
            page[0] = shown == null || shown.getView() == null ? null : shown.getView().findViewById(R.id.web_view_content);
            // Done once the fragment's WebView has had its page loaded with loadDataWithBaseURL,
            // whose data is checked next.
            return page[0] != null && shadowOf(page[0]).getLastLoadDataWithBaseURL() != null;
        });
        String loaded = shadowOf(page[0]).getLastLoadDataWithBaseURL().data;
        assertTrue(loaded, loaded.contains("<script src='http://127.0.0.1:18080/client_contact_verify'>"));
        String init = MyProfileWebPagesTest.initEventAfterReady(page[0]);
        // Both the event name and the account id are matched as quoted text inside the script the
        // page was sent.
        assertTrue(init, init.contains("name: 'INIT'") && init.contains("accountId: '490000001'"));
        controller.destroy();
    }

    @Test
    public void marginCallShowsOnTheMessagesCardFromTheStart() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.logIn("trader", "trader123");
        ViewPager2 pager = activity.findViewById(R.id.activity_home_viewpager);
        pager.setCurrentItem(0, false);

        // Polled because the messages card fills in after log-in. The call card and the transition
        // card must both be among the shown texts in the same pass.
        StandInLogIn.untilPasses(() -> {
            List<String> shown = StandInLogIn.texts(activity.getWindow().getDecorView());
            // trader's account is in a day-trading call
            assertTrue("dashboard: " + shown, shown.contains("Day-Trade Buying Power Call") && shown.contains("Individual ...003"));
            // trader's tranche: the transition card's date written in place of its encoding
            assertTrue("dashboard: " + shown, shown.stream().anyMatch(t -> t.matches("Your account moves to its new home on [A-Z][a-z]+ \\d{1,2}, \\d{4}\\.")));
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void dayTradingCallShowsItsRoundTripMessage() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        StandInLogIn.logIn("trader", "trader123");

        // the messages card's page for a pattern day-trading call with 2 round trips
        String title = PatternDayTradingUtil.INSTANCE.getRoundTripDialogTitle();
        // Built directly rather than found on the dashboard, with 2.0 round trips, so the message
        // for 2 can be compared exactly.
        Fragment card = DayTradingCardFragment.newInstance(title, 2.0);
        // commitNow attaches the card at once, so requireView below has a view without idling.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, card).commitNow();
        List<String> shown = StandInLogIn.texts(card.requireView());
        assertTrue("card: " + shown, shown.contains(title)
                && shown.contains(PatternDayTradingUtil.INSTANCE.getRoundTripDialogMessage(2)));
        controller.pause().stop().destroy();
    }
}
