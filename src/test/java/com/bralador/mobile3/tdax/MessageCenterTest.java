/*
 * Opens the message center from two screens against the shared back end, with PostingWebView as
 * the WebView shadow so the URL and body the page posts can be read back. The first test opens it
 * from settings, picks the web view activity out of the recorded starts, confirms the step-up and
 * waits for a form post to the SSO service URL. The second test checks that the alert screen's
 * badge is empty after log-in, creates a price alert, opens the message center from that screen
 * and waits for the unread count and the badge to become one.
 */
package com.bralador.mobile3.tdax;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bralador.mobile.Base;
import com.bralador.mobile.events.AlertEditEvent;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.AlertActivity;
import com.bralador.mobile3.activities.SettingsActivity;
import com.bralador.mobile3.alerts.LogIn;
import com.bralador.mobile3.alerts.PostingWebView;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.AssetType;
import com.bralador.xplat.core.PriceAlert;
import com.bralador.xplat.core.PriceAlertExchangeType;
import com.bralador.xplat.core.PriceAlertFieldType;
import com.bralador.xplat.core.PriceAlertOperatorType;
import com.bralador.xplat.core.PriceAlertStatusType;
import com.bralador.xplat.core.VolumeAlertThreshold;
import com.bralador.xplat.core.XplatCoreLib;
import com.google.common.eventbus.Subscribe;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class MessageCenterTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    /**
     * The second test polls this list to learn that the alert was created.
     */
    public static class Edits {
        final List<AlertEditEvent> events = new ArrayList<>();
        @Subscribe public void onEdit(AlertEditEvent e) { events.add(e); }
    }

    @Test
    public void messageCenterPostsTheSteppedUpTokenToTheSsoPage() throws Exception {
        LogIn.as("demo", "demo123");
        SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class,
                SettingsActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Selecting the menu item starts activities through the application, and Robolectric
        // records each start for the loop below.
        screen.onActionItemSelected(new RoboMenuItem(R.id.action_message_center));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Starts are skipped until the one for TDAXWebviewActivity. If no such start is found,
        // started ends null and the next line throws a NullPointerException.
        while (started != null && !TDAXWebviewActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals("messageCenter", started.getStringExtra(TDAXWebviewActivity.EXTRA_NAVIGATE_TO));

        // The recorded intent is only a record; building the activity from it is what creates the
        // page.
        TDAXWebviewActivity activity = Robolectric.buildActivity(TDAXWebviewActivity.class, started).setup().get();
        // The step-up is confirmed after the web view exists, and the post to the SSO page is
        // awaited only after this.
        LogIn.confirmStepUp("demo123");
        WebView page = activity.findViewById(R.id.activity_tdax_webview);
        String sso = XplatCoreLib.getXplatCore().getServiceUrl("tdax_sso");
        // Shadow.extract returns the PostingWebView shadow registered by @Config, which holds the
        // last posted URL and body.
        PostingWebView posted = Shadow.extract(page);
        waitFor("the SSO page", () -> sso.equals(posted.getPostedUrl()));
        // The body is form-encoded: it starts with the token field and carries the navigation
        // target between ampersands, as in accessToken=…&navigateTo=messageCenter&….
        assertTrue(posted.getPostData().startsWith("accessToken=") && posted.getPostData().contains("&navigateTo=messageCenter&"));
    }

    @Test
    public void unreadBadgeCountsTheTriggeredAlerts() throws Exception {
        LogIn.as("demo", "demo123");
        AlertActivity activity = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.newViewIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Waits for the count from the log-in to settle at zero first, so the later value of one
        // comes from the new alert alone.
        waitFor("the count of the log-in", () -> Base.getMessagingManager().getTotalUnreadCount() == 0);
        // With no unread messages the badge text is empty rather than "0".
        assertEquals("", activity.getUnreadMessageCount());

        Edits edits = new Edits();
        Base.subscribe(edits);
        Date now = new Date();
        // An active equity alert on last price greater than or equal to 1; the waits below rely on
        // it yielding exactly one unread message.
        Base.getAlertManager().createAlert(new PriceAlert("", PriceAlertFieldType.LAST, PriceAlertOperatorType.GREATER_OR_EQUAL,
                PriceAlertExchangeType.BEST, PriceAlertStatusType.ACTIVE, AssetType.EQUITY, VolumeAlertThreshold.NONE, false, 0, 0,
                1, "MSFT", now, now, 0, "", "", "", "", 0, false, "", true));
        waitFor("the created alert", () -> !edits.events.isEmpty());
        // Removed once the create is confirmed, so no later edit events collect here.
        Base.unsubscribe(edits);

        // the message center, opened from the alert screen's menu, reads the count again
        activity.onActionItemSelected(new RoboMenuItem(R.id.action_message_center));
        // StandInLogIn.started supplies the intent the menu started for the web view, and building
        // it opens the message center.
        Robolectric.buildActivity(TDAXWebviewActivity.class, StandInLogIn.started(TDAXWebviewActivity.class)).setup();
        LogIn.confirmStepUp("demo123");
        waitFor("one unread message", () -> Base.getMessagingManager().getTotalUnreadCount() == 1);
        // The badge follows the manager's count and may lag behind it, so it is awaited on its
        // own.
        waitFor("the badge", () -> "1".equals(activity.getUnreadMessageCount()));
    }
}
