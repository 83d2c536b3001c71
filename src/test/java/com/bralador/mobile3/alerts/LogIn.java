package com.bralador.mobile3.alerts;

import static com.bralador.mobile3.home.StandInLogIn.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.bralador.mobile.Base;
import com.bralador.mobile3.home.StandInLogIn;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.activities.LoginActivity;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Test helper of the alerts and settings tests: logs a user in (StandInLogIn).
 */
public final class LogIn {
    private LogIn() {
    }

    /** Logs the user in (demo/demo123 has accounts 490000001 and 490000002) through StandInLogIn. */
    public static void as(String user, String password) throws Exception {
        if (Base.getAccountManager().isLoggedIn()) return; // the tests of one class log in once
        com.bralador.mobile3.home.StandInLogIn.logIn(user, password);
        waitFor("LOGGED_IN", () -> Base.getAccountManager().isLoggedIn());
    }

    /**
     * Answers the step-up log-in (the core's upgradeAccessToken opens the log-in screen in upgrade
     * mode) as a user does: the upgrade page's form is posted with the password, and its redirect
     * is handed to the page's WebViewClient. Needs @Config(shadows = PostingWebView.class).
     */
    public static void confirmStepUp(String password) throws Exception {
        Intent[] upgrade = new Intent[1];
        waitFor("the step-up log-in screen", () -> (upgrade[0] = StandInLogIn.started(LoginActivity.class)) != null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, upgrade[0]).setup().get();
        WebView webView = login.findViewById(R.id.webview_browser);
        PostingWebView shadow = org.robolectric.shadow.api.Shadow.extract(webView);
        String page = shadow.getPostedUrl();
        String form = new URL(page).getQuery() + "&" + shadow.getPostData()
                + "&password=" + URLEncoder.encode(password, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(page.substring(0, page.indexOf('?'))).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue("step-up refused: HTTP " + c.getResponseCode(), c.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, c.getHeaderField("Location"), null);
    }

    /** Answers the core's password prompt (PasswordDialogActivity) with the password, as a user does. */
    public static void confirmPassword(String password) throws Exception {
        Intent[] prompt = new Intent[1];
        waitFor("the password prompt", () -> (prompt[0] = StandInLogIn.started(
                com.bralador.xplat.core.activities.PasswordDialogActivity.class)) != null);
        com.bralador.xplat.core.activities.PasswordDialogActivity dialog = Robolectric.buildActivity(
                com.bralador.xplat.core.activities.PasswordDialogActivity.class, prompt[0]).setup().get();
        ((android.widget.EditText) dialog.findViewById(R.id.password_field)).setText(password);
        dialog.onButtonClick(android.content.DialogInterface.BUTTON_POSITIVE);
    }
}
