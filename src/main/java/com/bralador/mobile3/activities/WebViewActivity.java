package com.bralador.mobile3.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralador.mobile3.util.Constants;

/**
 * Shows one web page in the app. The page URL comes in the "extraKey" extra; the title is the
 * "extraName" extra, or the page's own title when "showTitle" is set.
 */
public class WebViewActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);

        String name = getIntent().getStringExtra(Constants.EXTRA_NAME);
        final boolean showTitle = getIntent().getBooleanExtra(Constants.SHOW_TITLE, false);
        if (name != null) {
            setTitle(name);
        }
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (showTitle && view.getTitle() != null) {
                    setTitle(view.getTitle());
                }
            }
        });

        String url = getIntent().getStringExtra(Constants.EXTRA_KEY);
        if (url == null) {
            finish();
            return;
        }
        mWebView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
