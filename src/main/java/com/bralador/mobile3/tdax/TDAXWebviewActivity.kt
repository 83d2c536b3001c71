/*
 * Hosts a web view that posts the flow named in the launch intent and turns the page's JavaScript
 * callbacks into presenter calls. initPresenter builds the presenter with the navigateTo extra.
 * onCreate then sets the layout, configures the web view, registers the three handlers and shows
 * the spinner. The view methods below are what the presenter drives. Dialog keys route button
 * taps: the session-timeout dialog goes back to the presenter, and the privacy dialog goes to
 * print or its opt-out.
 */
package com.bralador.mobile3.tdax

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.print.PrintManager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.core.content.FileProvider
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile3.R
import com.bralador.mobile3.bankSetup.TdaxSsoHandler
import com.bralador.mobile3.base.PresenterActivity
import com.bralador.mobile3.util.WebViewUtils
import java.io.File

/**
 * The TDAX web flows (message center, transfers, connections, cost basis ...): the presenter gets
 * a stepped-up token and the page named by EXTRA_NAVIGATE_TO is posted to the tdax_sso service.
 * The page reports back through the handlers named in the post data.
 */
class TDAXWebviewActivity : PresenterActivity<TDAXWebviewPresenter>(), TDAXWebviewContract.View {

    companion object {
        const val EXTRA_NAVIGATE_TO = "EXTRA_NAVIGATE_TO"
        /**
         * These are the dialog keys matched in the two button handlers. The no-viewer dialog uses
         * DIALOG_PRIVACY plus ":none", which matches neither branch, so its buttons fall through
         * to the superclass handlers.
         */
        private const val DIALOG_SESSION_TIMEOUT = "DIALOG_TDAX_SESSION_TIMEOUT"
        private const val DIALOG_PRIVACY = "DIALOG_TDAX_PRIVACY"

        @JvmStatic
        fun newIntent(context: Context?, navigateTo: String): Intent =
            Intent(context, TDAXWebviewActivity::class.java).putExtra(EXTRA_NAVIGATE_TO, navigateTo)
    }

    /**
     * It is looked up on each access, so it can only be used after setContentView in onCreate.
     */
    private val webView: WebView get() = findViewById(R.id.activity_tdax_webview)

    override fun initPresenter() {
        presenter = TDAXWebviewPresenter().apply {
            // A missing extra becomes an empty string, so navigateTo is never null.
            navigateTo = intent.getStringExtra(EXTRA_NAVIGATE_TO) ?: ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tdax_webview)
        title = null
        initWebView()
        displayLoadingState()
    }

    private fun initWebView() {
        WebViewUtils.giveAllPowerWebView(webView)
        // WebView calls JavaScript interfaces on a background thread, so each handler posts to the
        // UI thread before reaching the presenter. The names must match the handler names the
        // presenter puts in the post data.
        webView.addJavascriptInterface(TdaxSsoHandler { runOnUiThread { presenter?.onSessionTimeout() } },
            TDAXWebviewPresenter.JSON_VALUE_LOGOUT_HANDLER)
        webView.addJavascriptInterface(TdaxSsoHandler { pdfUrl -> runOnUiThread { presenter?.onPDFReceived(pdfUrl) } },
            TDAXWebviewPresenter.JSON_VALUE_PDF_HANDLER)
        // The presenter gets the JSON together with the path of the app's private files directory.
        webView.addJavascriptInterface(TdaxSsoHandler { json -> runOnUiThread { presenter?.downloadAttachment(json, filesDir.path) } },
            TDAXWebviewPresenter.JSON_VALUE_FILE_HANDLER)
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                // Reports the finished load to the instrumentation library, then hides the spinner
                // that displayLoadingState showed. This fires for every page, including
                // navigations within the flow.
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
                super.onPageFinished(view, url)
                findViewById<ProgressBar>(R.id.activity_tdax_progress)?.visibility = View.GONE
            }
        }
    }

    override fun openFlow(url: String, postData: String) {
        // The post data goes out as the UTF-8 bytes of the string in a POST to url.
        runOnUiThread { webView.postUrl(url, postData.toByteArray()) }
    }

    override fun openAttachment(file: File, fileType: String) {
        // The authority must match the FileProvider declared for this package, or getUriForFile
        // throws. The viewer gets read access only through the grant flag below.
        val uri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, fileType)
        intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Shown when no installed app can open the type.
            showConfirmationDialog(DIALOG_PRIVACY + ":none", messageText = getString(R.string.tdax_no_viewer))
        }
    }

    override fun openPDF(pdfURL: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(pdfURL)))
        } catch (e: ActivityNotFoundException) {
            showConfirmationDialog(DIALOG_PRIVACY + ":none", messageText = getString(R.string.tdax_no_viewer))
        }
    }

    override fun showSessionTimeoutMessage() {
        showConfirmationDialog(DIALOG_SESSION_TIMEOUT, getString(R.string.tdax_session_timeout_title), getString(R.string.tdax_session_timeout_message))
    }

    override fun showPrivacyMessage() {
        showAlertDialog(DIALOG_PRIVACY, getString(R.string.tdax_privacy_title), getString(R.string.tdax_privacy_message),
            getString(R.string.dialog_ok), getString(R.string.dialog_dont_show_again))
    }

    override fun leaveFlow() {
        finish()
    }

    override fun printDocument() {
        // Both the print job and its document adapter are named after the app. Null attributes
        // leave page setup to the print dialog.
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager?
        printManager?.print(getString(R.string.app_name), webView.createPrintDocumentAdapter(getString(R.string.app_name)), null)
    }

    override fun displayLoadingState() {
        findViewById<ProgressBar>(R.id.activity_tdax_progress)?.visibility = View.VISIBLE
    }

    override fun displayErrorState() {
        findViewById<ProgressBar>(R.id.activity_tdax_progress)?.visibility = View.GONE
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.menu_tdax_webview, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_tdax_print) {
            presenter?.onPrintClicked()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDialogPositiveButtonClicked(dialogKey: String) {
        when (dialogKey) {
            DIALOG_SESSION_TIMEOUT -> presenter?.onSessionTimeoutMessageAcknowledged()
            DIALOG_PRIVACY -> presenter?.onPrint()
            else -> super.onDialogPositiveButtonClicked(dialogKey)
        }
    }

    override fun onDialogNegativeButtonClicked(dialogKey: String) {
        if (dialogKey == DIALOG_PRIVACY) presenter?.onDoNotShowDialog() else super.onDialogNegativeButtonClicked(dialogKey)
    }

    override fun onBackPressed() {
        // Back steps through the web view's history first and closes the flow only at its first
        // page.
        if (webView.canGoBack()) webView.goBack() else finish()
    }
}
