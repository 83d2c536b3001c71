/*
 * Walks a page of the log-in screen through opening a new window, using XplatFlows to start the
 * app and to take the activities it starts. The log-in WebView's chrome client builds the new
 * window's WebView and hands it back through a WebViewTransport message. That window's WebView
 * client takes a link load and starts WindowWebViewActivity, which shows the link under the log-in
 * title and finishes on its close button while the log-in screen stays open. A second window then
 * gets a certificate error and answers its dialog with cancel, and the page's own close request
 * finishes it.
 */
package com.bralador.xplat.core.activities;

import static com.bralador.xplat.core.activities.XplatFlows.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.bralador.mobile3.activities.HomeActivity;
import com.bralador.standin.server.BackEndServer;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.XplatCoreLib;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.Map;

/** A page of the web log-in that opens a new window: WindowWebViewActivity (window chrome and transport clients). */
@RunWith(RobolectricTestRunner.class)
public class WindowWebViewActivityTest {
    @BeforeClass
    public static void startBackEnd() throws Exception {
        // Runs once before the class's tests start.
        BackEndServer.startShared();
    }

    /** A link's request as the WebView hands it to its client. */
    private static WebResourceRequest request(String url) {
        // Mimics a user tap on a link in the main frame: not a redirect, with a gesture, a GET and
        // no headers.
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void aWindowOpenedByTheLogInPageShowsItsPageAndClosesByTheXOrByThePage() throws Exception {
        HomeActivity home = startHome().get();
        home.onActionItemSelected(new RoboMenuItem(com.bralador.mobile3.R.id.action_login));
        LoginActivity login = nextStarted(LoginActivity.class).get();
        WebView page = login.findViewById(R.id.webview_browser);

        // the page calls window.open: the chrome client makes the new window's WebView, which then loads the link
        WebView.WebViewTransport transport = page.new WebViewTransport();
        // The message targets the main looper with what 1 and the transport as its object. The
        // test reads the created WebView back from the transport, so onCreateWindow must fill it
        // in.
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 1, transport);
        // isDialog is false and isUserGesture is true; a true result says the client accepted the
        // new window.
        assertTrue(shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, created));
        WebView window = transport.getWebView();
        String help = XplatCoreLib.getXplatCore().getServiceUrl("cafe") + "/oauth/help";
        // True means the client handled the load itself, and the started WindowWebViewActivity
        // checked next is what carries the link on.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request(help)));

        ActivityController<WindowWebViewActivity> opened = nextStarted(WindowWebViewActivity.class);
        WebView browser = opened.get().findViewById(R.id.webview_browser);
        // The new activity got the link from its intent and loaded it into its own browser view.
        assertEquals(help, shadowOf(browser).getLastLoadedUrl());
        assertEquals(login.getString(R.string.xplat_login_title),
                ((TextView) opened.get().findViewById(R.id.actionbar_title)).getText().toString());
        // The close button finishes only the window's activity; the log-in activity under it keeps
        // running.
        opened.get().findViewById(R.id.create_schwab_login_info_close_button).performClick();
        assertTrue(opened.get().isFinishing());
        assertFalse(login.isFinishing());

        // a second window: an invalid certificate asks first (cancel stops the load), then the page closes itself
        shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request(help));
        WindowWebViewActivity second = nextStarted(WindowWebViewActivity.class).get();
        WebView secondBrowser = second.findViewById(R.id.webview_browser);
        // A one-element array lets the anonymous handler record that cancel was called.
        boolean[] canceled = new boolean[1];
        shadowOf(secondBrowser).getWebViewClient().onReceivedSslError(secondBrowser, new SslErrorHandler() {
            @Override
            public void cancel() {
                canceled[0] = true;
            }
        }, null);
        // Runs the main looper so the warning dialog is shown before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button has to reach the handler's cancel, which the next idle and assertion
        // confirm.
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(canceled[0]);
        // The page closing its own window finishes that activity.
        shadowOf(secondBrowser).getWebChromeClient().onCloseWindow(secondBrowser);
        assertTrue(second.isFinishing());
    }
}
