/*
 * Tests the transition hub screen logged out and logged in. Logged out, the hub's fragment loads
 * its page, then the activity finishes and starts the log-in screen. Logged in as a trader, the
 * test waits for the hub content to be parsed, opens the hub from the home screen's menu, and
 * checks that it stays open. A shared back end starts once, and each test logs out afterwards so
 * that log-in state does not carry into the next one.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.mobile3.schwabTransitionHub.CmsTransitionHubSerializer;
import com.bralador.mobile3.schwabTransitionHub.SchwabTransitionHubFragment;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.activities.LoginActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SchwabTransitionHubActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @After
    public void logOut() throws Exception {
        com.bralador.mobile3.home.StandInLogIn.logOut();
    }

    @Test
    public void hubOpenedLoggedOutLoadsItsPageThenAsksForTheLogIn() {
        // Guards against a log-in left behind by an earlier test.
        assertFalse(Base.getAccountManager().isLoggedIn());
        SchwabTransitionHubActivity activity = Robolectric.buildActivity(SchwabTransitionHubActivity.class,
                SchwabTransitionHubActivity.Companion.createSchwabTransitionHubIntent(RuntimeEnvironment.getApplication()))
                .setup().get();
        // Idling runs the fragment transaction and the page load that setup posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.schwab_transition_hub_container)
                instanceof SchwabTransitionHubFragment);
        WebView page = activity.findViewById(R.id.web_view_content);
        // The loaded HTML must contain its app root marker, which shows that the hub's page
        // reached the WebView.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("transition-hub-app-root"));
        // logged out, the page's token can't be had: the hub closes and the log-in screen opens
        assertTrue(activity.isFinishing());
        // getNextStartedActivity returns the next intent the application recorded as started, here
        // the one for the log-in screen.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void traderInATrancheOpensTheHubFromTheMenu() throws Exception {
        LogIn.as("trader", "trader123");
        // The static transitionHubNewJson must be filled before the menu is used, so the test
        // waits for the content fetched after log-in.
        StandInLogIn.waitFor("the transition hub's content", () -> CmsTransitionHubSerializer.TransitionHubNewJsonObject.transitionHubNewJson != null);
        org.robolectric.android.controller.ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // assertOpens returns the intent the menu item started. That intent is then used to build
        // the hub as if it had been launched.
        Intent hub = HomeActivityTest.assertOpens(home.get(), R.id.action_schwab_transition_center, SchwabTransitionHubActivity.class);
        // the hub opens over the home screen, which stops (its dashboard keeps updating while shown)
        home.pause().stop();
        SchwabTransitionHubActivity activity = Robolectric.buildActivity(SchwabTransitionHubActivity.class, hub).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.schwab_transition_hub_container)
                instanceof SchwabTransitionHubFragment);
        assertFalse("logged in, the hub stays", activity.isFinishing());
    }
}
