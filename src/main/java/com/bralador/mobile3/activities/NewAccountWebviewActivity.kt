/*
 * Hosts a WebView for opening a new account, and implements the contract methods that let
 * NewAccountWebviewPresenter show a progress bar, load a URL or post form data. loadUrl and
 * postUrl hop to the UI thread before touching the WebView. A custom WebViewClient keeps http and
 * https pages inside the view, sends PDF links and other schemes to an outside browser, and hides
 * the progress bar when a page finishes. Back navigation walks the WebView history before closing,
 * and that history is kept across activity recreation through saved instance state.
 */
package com.bralador.mobile3.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile.util.TDALog
import com.bralador.mobile3.R
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.presenter.NewAccountWebviewContract
import com.bralador.mobile3.presenter.NewAccountWebviewPresenter
import com.bralador.mobile3.util.WebViewUtils
import org.jetbrains.anko.browse

class NewAccountWebviewActivity : PresenterActivity<NewAccountWebviewPresenter>(), NewAccountWebviewContract.View {

    override fun updateViewLoginState(state: Boolean) {
        // nop
    }

    override fun updateViewMessageCount() {
        // nop
    }

    override fun initPresenter() {
        presenter = NewAccountWebviewPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_account_webview)
        title = null
        appActionBar.addDisplayFlags(1024)
        initWebView()
    }

    override fun displayLoadingState() {
        findViewById<ProgressBar>(R.id.activity_new_acct_progress)?.visibility = View.VISIBLE
    }

    /**
     * Hiding the progress bar is the only error handling here; the WebView keeps whatever it last
     * showed.
     */
    override fun displayErrorState() {
        findViewById<ProgressBar>(R.id.activity_new_acct_progress)?.visibility = View.GONE
    }

    override fun postUrl(url: String, postData: String) {
        // WebView calls must run on the UI thread, so wrapping them here lets the presenter call
        // this method from any thread.
        runOnUiThread {
            // Kotlin's toByteArray encodes postData as UTF-8, and the bytes are sent as the POST
            // body.
            findViewById<WebView>(R.id.activity_new_acct_webview)?.postUrl(url, postData.toByteArray())
        }
    }

    override fun loadUrl(url: String) {
        runOnUiThread {
            findViewById<WebView>(R.id.activity_new_acct_webview)?.let { view ->
                InstrumentationCallbacks.loadUrlCalled(view)
                view.loadUrl(url)
            }
        }
    }

    private fun initWebView() {
        // This is a process-wide setting that applies to every WebView in the app, not only this
        // one.
        WebView.setWebContentsDebuggingEnabled(false)

        val webView = findViewById(R.id.activity_new_acct_webview) as WebView?
        WebViewUtils.giveAllPowerWebView(webView)

        findViewById<WebView>(R.id.activity_new_acct_webview).webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Links to new account PDFs are opened through a browser instead
                val uri = Uri.decode(url)
                if(uri?.contains(".pdf") == true) {
                    browse(url ?: uri)
                    return true
                }

                if(url != null && (url.startsWith("http:") || url.startsWith("https:"))) {
                    return false
                }

                // Any other scheme, such as mailto: or tel:, is handed to browse and never loaded
                // in the WebView.
                browse(url ?: uri)
                return true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Load errors are only logged, and the progress bar keeps whatever state it had.
                TDALog.d("NewAccountWebviewActivity", error?.description.toString())
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
                TDALog.d("NewAccountWebviewActivity", "onReceivedHttpError ${errorResponse?.statusCode} - ${errorResponse?.reasonPhrase}")
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
                super.onPageFinished(view, url)
                // This runs after every finished page, including redirects that stay inside the
                // WebView, so the bar hides again after each navigation.
                findViewById<ProgressBar>(R.id.activity_new_acct_progress)?.visibility = View.GONE
            }
        }
    }

    override fun onBackPressed() {
        // Back first steps through the pages visited in the WebView and closes the activity only
        // when there is no earlier page.
        if (findViewById<WebView>(R.id.activity_new_acct_webview).canGoBack()) {
            findViewById<WebView>(R.id.activity_new_acct_webview).goBack()
        } else {
            this.finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Writing the WebView state into the same bundle is what lets onRestoreInstanceState
        // rebuild the page history after recreation.
        findViewById<WebView>(R.id.activity_new_acct_webview).saveState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        findViewById<WebView>(R.id.activity_new_acct_webview).restoreState(savedInstanceState)
    }

    companion object {
        /**
         * The intent carries no extras; the page to show arrives later through loadUrl or postUrl.
         */
        fun newIntent(context: Context?): Intent {
            return Intent(context, NewAccountWebviewActivity::class.java)
        }
    }
}
