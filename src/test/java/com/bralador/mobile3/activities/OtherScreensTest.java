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
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = findWebView(activity.getWindow().getDecorView());
        // logged out: the page for guests, with the app's version
        assertEquals(activity.getString(R.string.url_feedback_logged_out) + "1.0.0", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onLoadResource(page, shadowOf(page).getLastLoadedUrl() + "&rate=5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(activity.isFinishing());
    }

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
    public void forgotPasswordLoadsTheResetPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)
                .putExtra("extraKey", "http://127.0.0.1:18080/cafe/reset").putExtra("extraName", "Reset password");
        ForgotPasswordActivity activity = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
        WebView page = activity.findViewById(R.id.forgot_password_webview);
        assertEquals("http://127.0.0.1:18080/cafe/reset", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void infoPagesShowTheirTitles() {
        InfoActivity about = Robolectric.buildActivity(InfoActivity.class,
                InfoActivity.createIntent(RuntimeEnvironment.getApplication(), "about")).setup().get();
        assertFalse(about.isFinishing());
        assertEquals(about.getString(R.string.info_about_title), String.valueOf(about.getTitle()));
        java.util.List<String> shown = com.bralador.mobile3.home.StandInLogIn.texts(about.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(about.getString(R.string.info_about_text))
                && shown.contains(about.getString(R.string.info_about_privacy)) && shown.contains(about.getString(R.string.info_about_no_offer)));
    }

    /** Other versions' screens, compiled into the build: each starts. */
    @Test
    public void otherVersionScreensStart() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        Intent[] screens = {new Intent(context, CheckDepositActivity.class), new Intent(context, CreateCheckDepositActivity.class),
                CheckCaptureActivity.createIntent(context, 1, false), new Intent(context, DebugOverrideTransitionHubActivity.class),
                new Intent(context, RecentNetworkActivity.class), new Intent(context, RecentAnalyticsActivity.class)};
        for (Intent intent : screens) {
            Class<? extends Activity> screen;
            try {
                screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            Activity activity;
            try {
                activity = Robolectric.buildActivity(screen, intent).setup().get();
            } catch (RuntimeException e) {
                throw new AssertionError(screen.getSimpleName() + " does not start", e);
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(screen.getSimpleName(), activity.getWindow().getDecorView() != null);
        }
    }
}
