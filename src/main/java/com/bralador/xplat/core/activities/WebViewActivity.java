/*
 * Base screen that hosts web content in a WebView, with subclasses deciding per URL whether to
 * block navigation (preProcessUri) or treat a page as handled instead of shown (processUri). A
 * private WebViewClient drives a loading state that swaps a progress bar for the page view. The
 * same client runs a ten-second timeout for each shown load, runs an optional post-load script and
 * records each shown URL in a history list used for in-app back navigation. The location-bar flags
 * and the history survive recreation through the saved-state bundle, next to the WebView's own
 * saved state. Blur and loading hooks let the chrome client dim the page or toggle the spinner.
 */
package com.bralador.xplat.core.activities;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.github.mmin18.widget.RealtimeBlurView;
import com.koushikdutta.async.util.Charsets;
import com.bralador.xplat.core.R;
import com.bralador.xplat.core.XplatCoreLib;
import com.bralador.xplat.core.util.WindowWebChromeClient;

import java.util.ArrayList;

public abstract class WebViewActivity extends AppCompatActivity implements Blurrable, WindowWebChromeClient.WindowWebHostInterface {

    private static final String TAG = "Xplat:WebView";

    /**
     * These bundle keys are used both when saving and when restoring in onCreate, so changing one
     * drops that value across recreation.
     */
    private static final String KEY_SHOW_LOCATION = "webview.show.location";
    private static final String KEY_SHOW_LOCATION_SERVER = "webview.show.location.server";
    private static final String KEY_HISTORY = "webview.history";

    private boolean showLocationBar = false;
    /**
     * When true, setLocation drops the query string from the shown address.
     */
    private boolean showLocationServerOnly;

    private ProgressBar progressBar;
    private View browserView;
    private TextView webLocation;
    private WebView webView;
    /**
     * True between onResume and onPause; only this class's lifecycle methods change it.
     */
    boolean isRunning = false;

    /**
     * URLs shown to the user in order, newest last; back() pops from the end.
     */
    private ArrayList<String> history = new ArrayList<>();

    protected abstract boolean preProcessUri(Uri uri); // return true to keep the WebView from loading the URL
    protected abstract boolean processUri(Uri uri);    // return true to treat the page as handled instead of shown

    protected int getLayoutId() {
        return R.layout.xplat_content_webview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        if (savedInstanceState != null) {
            showLocationBar = savedInstanceState.getBoolean(KEY_SHOW_LOCATION);
            showLocationServerOnly = savedInstanceState.getBoolean(KEY_SHOW_LOCATION_SERVER);
            // The flags are restored before configureView so the location bar's visibility
            // reflects the saved flag.
            history = savedInstanceState.getStringArrayList(KEY_HISTORY);
        }

        configureView();
    }

    public ArrayList<String> getHistory() {
        return history;
    }

    public void setHistory(ArrayList<String> history) {
        this.history = history;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(KEY_SHOW_LOCATION, showLocationBar);
        outState.putBoolean(KEY_SHOW_LOCATION_SERVER, showLocationServerOnly);
        outState.putStringArrayList(KEY_HISTORY, this.history);

        // The WebView writes its own state into the same bundle. onRestoreInstanceState reads it
        // back after onCreate has built the WebView.
        webView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A blur left on when the screen went to the background is cleared each time it returns to
        // the foreground.
        setBlurry(false);
        this.isRunning = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isRunning = false;
    }

    /**
     * Sends the body as UTF-8 bytes. Passing true to clearCache clears disk files as well as
     * memory.
     */
    protected void loadPage(String url, String postData) {
        this.webView.clearCache(true);
        this.webView.postUrl(url, postData.getBytes(Charsets.UTF_8));
    }

    protected void loadPage(String url) {
        this.webView.clearCache(true);

        // Notifies the instrumentation agent before the load so the request is tracked.
        InstrumentationCallbacks.loadUrlCalled(webView);
        webView.loadUrl(url);
    }

    private void setLocation(final String url) {
        String location = url;

        if (showLocationServerOnly) {
            int index = url.indexOf('?');

            if (index != -1) location = url.substring(0, index);
        }

        webLocation.setText(location);
    }

    private void configureView() {
        this.progressBar = findViewById(R.id.webview_progress);
        this.browserView = findViewById(R.id.webview_page);
        configureWebView();
    }

    private void configureWebView() {
        webLocation = findViewById(R.id.webview_location);
        webLocation.setVisibility(showLocationBar ? View.VISIBLE : View.GONE);

        webView = findViewById(R.id.webview_browser);
        webView.setBackgroundColor(ContextCompat.getColor(this, R.color.systemBackground));
        webView.setWebViewClient(new LoadableWebViewClient());
        webView.setWebChromeClient(new WindowWebChromeClient(this, this, getString(R.string.xplat_login_title)));

        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
    }

    /**
     * Exactly one of the progress bar and the page view is visible at a time.
     */
    private void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        browserView.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    private class LoadableWebViewClient extends WebViewClient {
        /**
         * Delay after a page start before the timeout runnable hides the spinner and shows the
         * error toast.
         */
        final int WAIT_TIME_MS = 10000; // 10 seconds
        /**
         * Per-load flag taken from processUri. When it is false the subclass handled the URL, so
         * the page is not timed, not revealed and not added to history.
         */
        boolean allowPage = false;
        Runnable timeoutChecker = null;
        /**
         * Bound to the looper of the creating thread, which is the UI thread here because
         * configureWebView runs from onCreate.
         */
        Handler handler = new Handler(Looper.myLooper());

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning the subclass's true keeps the WebView from loading the URL.
            return preProcessUri(Uri.parse(url));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            setLoading(true);

            allowPage = !WebViewActivity.this.processUri(Uri.parse(url));

            if (allowPage) {
                startTimeoutChecker();
            }

            View closeButton = WebViewActivity.this.findViewById(R.id.create_schwab_login_info_close_button);

            if (closeButton != null) {
                // If the layout has a close button, it is hidden for pages under the "cafe"
                // service's /oauth and /auth paths and shown for every other URL.
                if (url.startsWith((XplatCoreLib.getXplatCore().getServiceUrl("cafe")) + "/oauth")) {
                    closeButton.setVisibility(View.GONE);
                }
                else if (url.startsWith((XplatCoreLib.getXplatCore().getServiceUrl("cafe")) + "/auth")) {
                    closeButton.setVisibility(View.GONE);
                }
                else {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            InstrumentationCallbacks.onPageFinishedCalled(this, view, url);

            // Cancels the pending timeout, so a page that finishes within 10 seconds never shows
            // the toast.
            endTimeoutChecker();

            // Scrolls now and again after 100 ms, to also cover content laid out after the finish
            // callback.
            scrollToTop();

            Uri uri = Uri.parse(url);
            executeJavascript(uri);

            if (allowPage) {
                setLocation(url);
                WebViewActivity.this.setLoading(false);

                // Consecutive duplicates are skipped, compared without regard to case.
                if (canAddToHistory(uri)) {
                    WebViewActivity.this.history.add(uri.toString());
                }
            }

            // Called for every finished page, including pages that processUri handled.
            WebViewActivity.this.onPageLoaded();
        }

        private void executeJavascript(Uri url) {
            String javascript = WebViewActivity.this.getPostLoadScript(url);

            if (javascript != null) {
                WebViewActivity.this.webView.evaluateJavascript(javascript, null);
            }
        }

        private void scrollToTop() {
            WebViewActivity.this.webView.scrollTo(0, 0);

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WebViewActivity.this.webView.scrollTo(0, 0);
                }
            }, 100);
        }

        private synchronized void startTimeoutChecker() {
            // Only one timeout is pending at a time. A second onPageStarted before a finish keeps
            // the first timer rather than restarting it.
            if (this.timeoutChecker == null) {
                handler.postDelayed(
                        this.timeoutChecker = new Runnable() {
                            @Override
                            public void run() {
                                WebViewActivity.this.setLoading(false);

                                Toast.makeText(
                                        WebViewActivity.this,
                                        "Error loading page: Connection timeout.",
                                        Toast.LENGTH_LONG
                                ).show();
                            }
                        },
                        WAIT_TIME_MS
                );
            }
        }
        private synchronized void endTimeoutChecker() {
            if (this.timeoutChecker != null) {
                handler.removeCallbacks(this.timeoutChecker);
                this.timeoutChecker = null;
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
            builder.setTitle(R.string.xplat_notification_error_ssl_cert_invalid_title);
            builder.setMessage(R.string.xplat_notification_error_ssl_cert_invalid);
            // Cancelling abandons the load, and setLoading(false) swaps the spinner back to the
            // page view.
            builder.setNegativeButton(R.string.xplat_notification_error_ssl_cert_invalid_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                    WebViewActivity.this.setLoading(false);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Needs at least two entries: the current page plus one to return to.
     */
    protected boolean canGoBack() {
        return history.size() > 1;
    }

    /**
     * Trace: with history [A, B], B is removed and A is loaded. When A finishes, A is already the
     * last entry, so it is not added again and history stays [A].
     */
    protected void back() {
        if (canGoBack()) {
            history.remove(history.size() - 1);
            loadPage(history.get(history.size() - 1));
        }
    }

    protected void onPageLoaded() {};
    protected String getPostLoadScript(Uri url) { return null; }

    /**
     * Returns true when the history is empty or the uri is null. It returns false only when the
     * last entry equals the uri, ignoring case.
     */
    protected boolean canAddToHistory(Uri uri) {
        boolean canAdd = true;

        if (history.size() > 0) {
            if (uri != null) {
                String last = this.history.get(history.size() - 1);
                if (last != null) {
                    if (last.equalsIgnoreCase(uri.toString())) {
                        canAdd = false;
                    }
                }
            }
        }

        return canAdd;
    }

    /**
     * Compares scheme and host with case-sensitive equals; port, path and query are ignored.
     */
    protected boolean isSameSchemeAndHost(Uri uri1, Uri uri2) {
        return uri1.getScheme().equals(uri2.getScheme()) && uri1.getHost().equals(uri2.getHost());
    }

    protected boolean isDarkModeEnabled() {
        // Masks out the night bits of uiMode and checks them for NIGHT_YES.
        int darkModeFlag = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return (darkModeFlag == Configuration.UI_MODE_NIGHT_YES);
    }

    @Override
    public boolean isBlurry() {
        // Reports blurred only when the layout has the blur view and it is visible, so layouts
        // without it report false.
        View blurView = findViewById(R.id.webview_blur);

        return blurView != null && blurView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setBlurry(boolean showBlur) {
        RealtimeBlurView blurView = (RealtimeBlurView)findViewById(R.id.webview_blur);

        if (blurView != null) {
            blurView.setVisibility(showBlur ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setBlurRadius(float radius) {
        RealtimeBlurView blurView = (RealtimeBlurView)findViewById(R.id.webview_blur);

        if (blurView != null) {
            blurView.setBlurRadius(radius);
        }
    }

    @Override
    public void setBlurColor(int color) {
        RealtimeBlurView blurView = (RealtimeBlurView)findViewById(R.id.webview_blur);

        if (blurView != null) {
            blurView.setOverlayColor(color);
        }
    }

    /**
     * Lets the chrome client toggle the same progress/page swap that page loads use.
     */
    @Override
    public void setLoadingCallback(boolean state) {
        setLoading(state);
    }
}
