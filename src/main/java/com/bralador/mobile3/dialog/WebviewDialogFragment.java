/*
 * Shows a web view inside the message dialog and loads either a URL or an inline HTML string into
 * it. A URL set through setValue takes precedence over HTML from setHtml. Only the URL is written
 * to the instance state, so only the URL survives recreation. onCreateDialog configures the view,
 * applies dark mode and then loads the content.
 */
package com.bralador.mobile3.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.DarkModeUtils;
import com.bralador.mobile3.util.WebViewUtils;

public class WebviewDialogFragment extends MessageDialogFragment {

    public static final String TAG = WebviewDialogFragment.class.getSimpleName();
    private static final String WEBVIEW_URL = "url";

    private String mHtml;
    private String mValue;

    WebView webView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The saved URL replaces any value set earlier, including null when none was saved.
        if (savedInstanceState != null) {
            mValue = savedInstanceState.getString(WEBVIEW_URL);
        }

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        final View layout = layoutInflater.inflate(R.layout.learn_more_webview, null, false);

        webView = layout.findViewById(R.id.learn_more_webview);
        webView.setBackgroundColor(ContextCompat.getColor(webView.getContext(), R.color.quartenaryViewGroupBackground));
        WebViewUtils.giveAllPowerWebView(webView);

        setCustomView(layout);
        if (getContext() != null) {
            // Dark mode is applied to the settings before applyChanges starts loading the content.
            DarkModeUtils.INSTANCE.turnOnDarkModeForWebViewIfEnabled(getContext(), webView.getSettings());
        }

        applyChanges();

        return super.onCreateDialog(savedInstanceState);
    }

    public void setHtml(String value) {
        mHtml = value;
    }

    public void setValue(String value) {
        mValue = value;
    }

    private void applyChanges() {
        // When both are set, the URL wins; when neither is set, nothing is loaded.
        if (webView != null && mValue != null) {
            InstrumentationCallbacks.loadUrlCalled(webView);
            webView.loadUrl(mValue);
        } else if (webView != null && mHtml != null) {
            webView.loadData(mHtml, "text/html", null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(WEBVIEW_URL, mValue);
    }
}
