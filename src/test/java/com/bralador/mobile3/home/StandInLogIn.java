package com.bralador.mobile3.home;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralador.mobile.Base;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.activities.EulaActivity;
import com.bralador.xplat.core.activities.LoginActivity;
import com.bralador.xplat.standin.StandInAuthorizationApi;
import com.bralador.xplat.standin.StandInCore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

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
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: logs in the way a user does, through the app's AccountManager.login() and the core
 * stand-in's web log-in (xplat LoginActivity): the log-in page's form is posted to the back-end
 * stand-in with a user of the server, and its redirect is handed to the page's WebViewClient.
 */
public final class StandInLogIn {
    private StandInLogIn() {
    }

    /** Logs in as user/password and waits until the app's AccountManager is logged in. */
    public static void logIn(String user, String password) throws Exception {
        Base.getAccountManager().login(null, null, null, null);
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = nextLoginIntent()) != null);
        Intent intent = started[0];
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = login.findViewById(R.id.webview_browser);
        ShadowWebView shadowWebView = shadowOf(webView);
        String page = shadowWebView.getLastLoadedUrl();

        URL url = new URL(page);
        String form = url.getQuery() + "&userid=" + URLEncoder.encode(user, "UTF-8")
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String location = c.getHeaderField("Location");
        if (c.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP || location == null) {
            throw new AssertionError("log-in refused: HTTP " + c.getResponseCode() + " " + read(c));
        }
        shadowWebView.getWebViewClient().onPageStarted(webView, location, null);
        for (long end = System.currentTimeMillis() + BUDGET_MS; !Base.getAccountManager().isLoggedIn() && System.currentTimeMillis() < end; ) {
            // the EULA screen is started after a short delay
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent eula = nextStarted(EulaActivity.class);
            if (eula != null) {
                // the EULA the core shows after the first log-in: accepted as a user does
                EulaActivity screen = Robolectric.buildActivity(EulaActivity.class, eula).setup().get();
                screen.findViewById(R.id.btn_accept_eula).performClick();
            }
            Thread.sleep(20);
        }
        if (!Base.getAccountManager().isLoggedIn()) throw new AssertionError("not logged in: core " + StandInCore.getInstance().getLifecycleState() + ", token " + ((StandInAuthorizationApi) StandInCore.getInstance().getAuthorizationApi()).getAccessToken() + ", principal " + StandInCore.getInstance().getAccountsApi().getUserPrincipal() + ", login finishing " + login.isFinishing() + ", redirect " + location + threads());
        idleFor(300);
    }

    private static String threads() {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (!e.getKey().getName().startsWith("Xplat") && !e.getKey().getName().contains("main")) continue;
            b.append("\n").append(e.getKey().getName());
            for (int i = 0; i < Math.min(25, e.getValue().length); i++) b.append("\n  ").append(e.getValue()[i]);
        }
        return b.toString();
    }

    private static Intent nextLoginIntent() {
        return nextStarted(LoginActivity.class);
    }

    private static Intent nextStarted(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /** Starts the home screen, then logs in as the user unless a test of the class already did. */
    public static void logInOnHome(String user, String password) throws Exception {
        Robolectric.buildActivity(com.bralador.mobile3.activities.HomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        if (!Base.getAccountManager().isLoggedIn()) logIn(user, password);
    }

    /** Logs out when logged in, and lets the log-out settle (the app's managers are static: a test leaves no session to the next). */
    public static void logOut() throws Exception {
        if (Base.getAccountManager().isLoggedIn()) {
            Base.getAccountManager().logout();
            idleFor(200);
        }
    }

    /**
     * How long a test waits for the app before it fails: what a busy machine (CI running other
     * builds) needs. A wait ends as soon as its condition holds, so it costs no more when all is well.
     */
    public static final long BUDGET_MS = 60_000;

    /**
     * Runs the main looper (what a tap set off first) until the condition holds, the app's clock running meanwhile;
     * fails when it does not within BUDGET_MS.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        waitFor("the condition", condition);
    }

    /** As waitFor(condition); its failure names what it waited for. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        runDue();
        for (long end = System.currentTimeMillis() + BUDGET_MS; !condition.getAsBoolean(); step()) {
            assertTrue("waited " + BUDGET_MS + " ms for " + what, System.currentTimeMillis() < end);
        }
    }

    /**
     * Runs the main looper until the app has every answer it asked the core for: no call of the
     * core in flight and nothing left for the looper to run (an answer may ask again).
     */
    public static void settle() throws InterruptedException {
        waitFor(() -> StandInCore.getInstance().isQuiet() && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Checks of what the app shows, which hold once its background work has ended. */
    public interface Checks {
        void run() throws Exception;
    }

    /** Runs the main looper, the app's clock running, until the checks pass; fails with their last failure when they do not within BUDGET_MS. */
    public static void untilPasses(Checks checks) throws Exception {
        runDue();
        for (long end = System.currentTimeMillis() + BUDGET_MS; ; step()) {
            try {
                checks.run();
                return;
            } catch (AssertionError | RuntimeException e) {
                if (System.currentTimeMillis() > end) throw e;
            }
        }
    }

    /**
     * One step of a wait: 50 ms pass on the app's clock, as on a device (what the app posted for later comes due:
     * the core's dialogs, a progress bar's end), and the main looper runs while background work goes on for 50 ms.
     */
    private static void step() throws InterruptedException {
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        idleFor(50);
    }

    /** Runs the main looper while background work (the core's HTTP calls) ends, for about ms. */
    public static void idleFor(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            runDue();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        runDue();
    }

    /**
     * Runs the main looper's tasks that are due, as idle() does, but at most 500 of them: idle()
     * runs until no task is left, so a screen that keeps posting (the ticket asks for a quote on
     * each quote it gets) can hold it for minutes, while a wait must come back to its condition.
     */
    public static void runDue() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 500 && !looper.isIdle(); i++) looper.runOneTask();
    }

    private static String read(HttpURLConnection c) {
        try (InputStream in = c.getErrorStream() != null ? c.getErrorStream() : c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            in.transferTo(b);
            return b.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
    /** Lays the view tree out on a phone-sized screen and gives the texts of its shown TextViews. */
    public static List<String> texts(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    /**
     * The rows that a list shows, laid out on its screen, each with its adapter's item: none while the list is hidden
     * (a list that loads again is hidden with its old rows, its adapter's data already changing).
     */
    public static List<View> shownRows(ListView list) {
        texts(list.getRootView());
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            if (list.getItemAtPosition(list.getFirstVisiblePosition() + i) != null) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) texts.add(text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The next started screen of the given class (others started before it are dropped), or null. */
    public static Intent started(Class<?> screen) {
        return nextStarted(screen);
    }
}
