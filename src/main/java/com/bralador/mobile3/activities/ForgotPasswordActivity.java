/*
 * Shows a page in a web view, with the URL and the screen title read from the launch intent's
 * extras. A progress bar stays visible until the web view client's onPageFinished hides it and
 * reveals the web view. The client is a field that reads progressBar, so onCreate must assign the
 * bar before calling loadUrl.
 */
package com.bralador.mobile3.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.bralador.mobile3.R;
import com.bralador.mobile3.util.WebViewUtils;

public class ForgotPasswordActivity extends BaseActivity {

	private final WebViewClient mWebViewClient = new WebViewClient() {
		@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps every link loading inside this web view instead of handing it
			// to another app.
			return false;
        }
		@Override
		public void onPageFinished(WebView view, String url) {
			// Reports the finished page to the instrumentation runtime before the views are
			// updated.
			InstrumentationCallbacks.onPageFinishedCalled(this, view, url);
			view.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
	};

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAppActionBar().addDisplayFlags(1);

        Intent intent = getIntent();
        String resetPasswordUrl = intent.getStringExtra("extraKey");
        String title = intent.getStringExtra("extraName");
        setContentView(R.layout.activity_forgot_password);

        WebView webView = (WebView) findViewById(R.id.forgot_password_webview);
        WebViewUtils.giveAllPowerWebView(webView);
        webView.setWebViewClient(mWebViewClient);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The bar stays visible until onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);

        InstrumentationCallbacks.loadUrlCalled(webView);
        webView.loadUrl(resetPasswordUrl);

        setTitle(title);
    }
}
