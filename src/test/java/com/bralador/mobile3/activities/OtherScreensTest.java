/*
 * Starts screens that need no logged-in user and checks what each one shows. The feedback page
 * must load the guest URL with the app version and close shortly after a rating is sent. The about
 * page must show its title and its three texts. A table of further screens pairs each one with a
 * text prefix it must display. A shared back end is started once for the class, and findWebView
 * walks the view tree to reach the feedback page.
 */
package com.bralador.mobile3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.bralador.mobile3.R;
import com.bralador.standin.server.BackEndServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        BackEndServer.startShared();
    }

    @Test
    public void feedbackPageClosesAfterTheRatingIsSent() {
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class,
                FeedbackActivity.createIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Idling lets the page load posted during setup happen before the URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = findWebView(activity.getWindow().getDecorView());
        // logged out: the page for guests, with the app's version
        assertEquals(activity.getString(R.string.url_feedback_logged_out) + "1.0.0", shadowOf(page).getLastLoadedUrl());
        // Passing a resource URL with a rate parameter through the page's own WebViewClient
        // simulates the page reporting a rating of 5.
        shadowOf(page).getWebViewClient().onLoadResource(page, shadowOf(page).getLastLoadedUrl() + "&rate=5");
        // The close is delayed. At 1900 ms the activity is still open, and after 200 ms more (2100
        // ms in total) it is finishing, so the delay lies between those two times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns the first WebView found in a depth-first walk from view, or null if there is none.
     */
    static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void infoPagesShowTheirTitles() {
        InfoActivity about = Robolectric.buildActivity(InfoActivity.class,
                InfoActivity.createIntent(RuntimeEnvironment.getApplication(), "about")).setup().get();
        assertFalse(about.isFinishing());
        // String.valueOf turns the CharSequence title into a String for comparison with the
        // resource string.
        assertEquals(about.getString(R.string.info_about_title), String.valueOf(about.getTitle()));
        java.util.List<String> shown = com.bralador.mobile3.home.StandInLogIn.texts(about.getWindow().getDecorView());
        // All three texts must be present, and the shown list is printed in the failure message.
        assertTrue(shown.toString(), shown.contains(about.getString(R.string.info_about_text))
                && shown.contains(about.getString(R.string.info_about_privacy)) && shown.contains(about.getString(R.string.info_about_no_offer)));
    }

    /** Other versions' screens, compiled into the build: each starts and shows its own content. */
    @Test
    public void otherVersionScreensStart() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Each row pairs the intent that starts a screen with a prefix that some shown text must
        // begin with.
        Object[][] screens = {
                {new Intent(context, CheckDepositActivity.class), "Deposit a check from this device"},
                {new Intent(context, CreateCheckDepositActivity.class), context.getString(R.string.deposit_check_form_submit)},
                {CheckCaptureActivity.createIntent(context, CheckCaptureActivity.CAPTURE_FRONT_IMAGE, false), context.getString(R.string.checking_check_front)},
                {new Intent(context, DebugOverrideTransitionHubActivity.class), context.getString(R.string.settings_override_tranche_date)},
                {new Intent(context, RecentNetworkActivity.class), "All"},
                {new Intent(context, RecentAnalyticsActivity.class), "All Vendors"}};
        for (Object[] entry : screens) {
            Intent intent = (Intent) entry[0];
            Class<? extends Activity> screen;
            try {
                // The class is recovered from the intent's component so that buildActivity gets
                // the matching type. asSubclass throws if that class is not an Activity.
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Activity activity;
            try {
                activity = Robolectric.buildActivity(screen, intent).setup().get();
            } catch (RuntimeException e) {
                // Wrapping the exception names the screen that crashed, which the loop alone would
                // not reveal.
                throw new AssertionError(screen.getSimpleName() + " does not start", e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            java.util.List<String> shown = com.bralador.mobile3.home.StandInLogIn.texts(activity.getWindow().getDecorView());
            assertTrue(screen.getSimpleName() + " shows " + shown,
                    shown.stream().anyMatch(text -> text.startsWith((String) entry[1])));
        }
    }
}
