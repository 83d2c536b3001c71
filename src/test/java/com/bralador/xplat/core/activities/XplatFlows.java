package com.bralador.xplat.core.activities;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.R;
import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.xplat.core.LifecycleState;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.views.PinTextView;
import com.bralador.xplat.standin.StandInCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the tests of log-in and its dialogs do as the user and the system would (not a test). */
final class XplatFlows {
    private XplatFlows() {
    }

    /** The answer of the stand-in server to the log-in form: its status, Location and page. */
    static final class FormAnswer {
        int status;
        String location;
        String page;
    }

    /** The app from its launcher intent, as the start command runs it. */
    static ActivityController<HomeActivity> startHome() {
        pending.clear();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // the core lives as long as the test JVM: a session of an earlier test ends here
        if (StandInCore.getInstance().getLifecycleState() != LifecycleState.LOGGED_OUT) {
            StandInCore.getInstance().getAuthorizationApi().logout(true);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return home;
    }

    /** Intents the app started that a test has not taken yet (other classes than the one asked). */
    private static final List<Intent> pending = new ArrayList<>();

    /** True once the app has started an activity of this class that no test has taken yet. */
    static boolean wasStarted(Class<? extends Activity> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            pending.add(intent);
        }
        for (Intent intent : pending) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** The next activity of this class that the app started, created from its intent and shown. */
    static <T extends Activity> ActivityController<T> nextStarted(Class<T> type) throws InterruptedException {
        waitFor(type.getSimpleName(), () -> wasStarted(type));
        Intent started = null;
        for (Intent intent : pending) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                started = intent;
                break;
            }
        }
        pending.remove(started);
        return Robolectric.buildActivity(type, started).setup();
    }

    /** What the user's browser does on the log-in page: submit its form with these values. */
    static FormAnswer submitLoginForm(LoginActivity login, String user, String password, String action) throws Exception {
        WebView webView = login.findViewById(R.id.webview_browser);
        Uri page = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        StringBuilder form = new StringBuilder();
        for (String name : page.getQueryParameterNames()) {
            form.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(page.getQueryParameter(name), "UTF-8")).append('&');
        }
        form.append("userid=").append(URLEncoder.encode(user, "UTF-8"))
                .append("&password=").append(URLEncoder.encode(password, "UTF-8"))
                .append("&action=").append(action);
        HttpURLConnection http = (HttpURLConnection) new URL(page.buildUpon().clearQuery().build().toString()).openConnection();
        http.setInstanceFollowRedirects(false);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        FormAnswer answer = new FormAnswer();
        answer.status = http.getResponseCode();
        answer.location = http.getHeaderField("Location");
        try (InputStream in = answer.status < 400 ? http.getInputStream() : http.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) in.transferTo(bytes);
            answer.page = bytes.toString(StandardCharsets.UTF_8);
        }
        return answer;
    }

    /** The WebView follows the redirect: its client is asked, then the page starts (as a WebView does). */
    static void followRedirect(LoginActivity login, String url) {
        WebView webView = login.findViewById(R.id.webview_browser);
        if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url)) {
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        }
    }

    /** Logs in through the open LoginActivity as the user, closes it and waits for the app's log-in. */
    static void logInAs(ActivityController<LoginActivity> login, String user, String password) throws Exception {
        FormAnswer answer = submitLoginForm(login.get(), user, password, "login");
        assertEquals(answer.page, HttpURLConnection.HTTP_MOVED_TEMP, answer.status);
        followRedirect(login.get(), answer.location);
        assertTrue(login.get().isFinishing());
        login.pause().stop().destroy();
        waitFor("the core's LOGGED_IN or the EULA", () -> StandInCore.getInstance().getLifecycleState() == LifecycleState.LOGGED_IN
                || wasStarted(EulaActivity.class));
        if (StandInCore.getInstance().getLifecycleState() != LifecycleState.LOGGED_IN) {
            acceptEula(nextStarted(EulaActivity.class));
        }
        waitFor("the core's LOGGED_IN", () -> StandInCore.getInstance().getLifecycleState() == LifecycleState.LOGGED_IN);
        waitFor("the app's log-in", () -> Base.getAccountManager().isLoggedIn());
        // the screens settle as they do before the user's next tap (the account picker applies its pick after 250 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** The user accepts the EULA that the core showed after the log-in. */
    static void acceptEula(ActivityController<EulaActivity> eula) {
        eula.get().findViewById(R.id.btn_accept_eula).performClick();
        assertTrue(eula.get().isFinishing());
        eula.pause().stop().destroy();
    }

    /** Starts the app and logs in from its menu (action_login). */
    static ActivityController<HomeActivity> startAndLogIn(String user, String password) throws Exception {
        ActivityController<HomeActivity> home = startHome();
        home.get().onActionItemSelected(new RoboMenuItem(R.id.action_login));
        logInAs(nextStarted(LoginActivity.class), user, password);
        return home;
    }

    /** Types the PIN as the user does; a complete PIN submits itself a moment later. */
    static void typePin(PinDialogActivity dialog, String pin) {
        ((PinTextView) dialog.findViewById(R.id.pin_field)).setText(pin);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /** Sets the PIN through the core as the settings do (enter, then confirm). */
    static void setPin(String pin) throws Exception {
        XplatCoreLib.getXplatCore().getAuthorizationApi().setNewPin(null);
        ActivityController<PinDialogActivity> create = nextStarted(PinDialogActivity.class);
        typePin(create.get(), pin);
        typePin(create.get(), pin);
        create.pause().stop().destroy();
    }

    /** The error the dialog shows, or "" while it shows none. */
    static String error(DialogActivity dialog) {
        TextView error = dialog.findViewById(R.id.error);
        return error.getVisibility() == View.VISIBLE ? error.getText().toString() : "";
    }

    /** Leaves the app for two minutes and comes back (the lock timeout set by the test is shorter). */
    static void awayForTwoMinutes(ActivityController<? extends Activity> screen) {
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        screen.restart().resume();
    }
}
