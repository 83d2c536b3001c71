/*
 * Shows a feedback page in a web view and closes its activity two seconds after the page loads a
 * resource whose URL contains "rate". onCreateView builds the address from a string resource, the
 * app's version name and, when the account has a CD domain id, that id. The web client shows the
 * content when a page finishes and hides it on a load error. A main-thread Handler holds the
 * delayed finish until onDestroy, and web history goes through the state bundle so a recreated
 * fragment does not reload the page.
 */
package com.bralador.mobile3.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.webkit.WebViewFeature;

import com.bralador.mobile.Base;
import com.bralador.mobile.tdacommon.analytics.Tracker;
import com.bralador.mobile.tdacommon.analytics.VendorType;
import com.bralador.mobile.tdacommon.analytics.events.ViewState;
import com.bralador.mobile3.R;
import com.bralador.mobile3.app.BaseContentFragment;
import com.bralador.mobile3.util.DarkModeUtils;
import com.bralador.mobile3.util.WebViewUtils;

/**
 * Shows the user feedback module in a web view.
 */
public class FeedbackFragment extends BaseContentFragment {

    private WebView webView;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private final WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            // Once the rating is submitted, close the screen after a short delay
            if (url.contains("rate")) {
                // Each matching resource load posts another finish after 2000 ms; onDestroy
                // removes all pending posts of this runnable.
                mHandler.postDelayed(mAutoFinish, 2000);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            setContentShown(true);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            setContentShown(false);
        }
    };
    private final Runnable mAutoFinish = new Runnable() {
        @Override
        public void run() {
            // The delay can end after the fragment is detached or hidden, so the activity is
            // finished only while it is attached and visible.
            if (getActivity() != null && isVisible()) {
                getActivity().finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        setEmptyText("Could not load Feedback Module");
        // Content stays hidden until onPageFinished reports the page.
        setContentShown(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = (WebView) inflater.inflate(R.layout.fragment_feedback, container, false);
        WebViewUtils.giveAllPowerWebView(webView);
        if (getContext() != null) {
            DarkModeUtils.INSTANCE.turnOnDarkModeForWebViewIfEnabled(getContext(), webView.getSettings());
            // The background is recolored only when the forced-dark strategy is supported and a
            // context exists.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                webView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.definitionsViewBackground));
            }
        }
        webView.setWebViewClient(mWebViewClient);
        String version;
        try {
            version = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), PackageManager.GET_META_DATA).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label_app string takes the version's place in the
            // URL.
            version = getString(R.string.label_app);
        }
        // Only a first creation loads the URL; on recreation, onActivityCreated restores the
        // history saved by onSaveInstanceState.
        if (savedInstanceState == null) {
            String url = getString(R.string.url_feedback_logged_out) + version;
            if (Base.getAccountManager().isLoggedIn()) {
                String cdDomainId = Base.getAccountManager().getPrimaryAccount().getCDDomainId();
                if (cdDomainId != null) {
                    // "%7C" is a percent-encoded '|', so version V and domain id D give
                    // url_feedback_logged_in followed by "V|D" once decoded; a logged-in account
                    // without a domain id keeps the logged-out URL.
                    url = getString(R.string.url_feedback_logged_in) + version + "%7C" + cdDomainId;
                }
            }
            webView.loadUrl(url);
        }
        setContentView(webView);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        webView.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Tracker.track(new ViewState("android:phone:send_feedback", VendorType.ALL));
    }

    /**
     * If the user goes back and there's still history then lets go back instead of completely
     * going back.
     *
     * @return True if we went backwards, otherwise false meaning normal back behavior.
     */
    public boolean handleBack() {
        // Returning false tells the caller to apply its normal back behavior.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public boolean isContentEmpty() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_cancel) {
            getActivity().finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        // Drops a pending auto-finish so it cannot run after the fragment is destroyed.
        mHandler.removeCallbacks(mAutoFinish);
        super.onDestroy();
    }
}
