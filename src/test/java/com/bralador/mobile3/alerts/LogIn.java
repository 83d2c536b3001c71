package com.bralador.mobile3.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.xplat.core.activities.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Test helper of H_alerts_settings's tests: logs a user in the way the app does (the menu's log-in item
 * opens the xplat LoginActivity, its web form is posted to the stand-in server, the WebView follows
 * the redirect), and waits on the main looper.
 */
public final class LogIn {
    private LogIn() {
    }

    /** Idles the main looper (its clock too) until the condition holds, for at most 10 s. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Logs the user in (demo/demo123 has accounts 490000001 and 490000002). */
    public static void as(String user, String password) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_login));
        Intent[] started = new Intent[1];
        waitFor("the log-in screen", () -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            while (intent != null && !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
                intent = shadowOf(app).getNextStartedActivity();
            }
            started[0] = intent;
            return intent != null;
        });
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started[0]).setup().get();
        WebView webView = login.findViewById(R.id.webview_browser);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        StringBuilder form = new StringBuilder();
        for (String name : page.getQueryParameterNames()) {
            form.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(page.getQueryParameter(name), "UTF-8")).append('&');
        }
        form.append("userid=").append(URLEncoder.encode(user, "UTF-8"))
                .append("&password=").append(URLEncoder.encode(password, "UTF-8")).append("&action=login");
        HttpURLConnection http = (HttpURLConnection) new URL(page.buildUpon().clearQuery().build().toString()).openConnection();
        http.setInstanceFollowRedirects(false);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, http.getResponseCode());
        String location = http.getHeaderField("Location");
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location)) {
            shadowOf(webView).getWebViewClient().onPageStarted(webView, location, null);
        }
        waitFor("LOGGED_IN", () -> Base.getAccountManager().isLoggedIn());
    }
}
