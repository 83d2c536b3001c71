/*
 * Shows a single web page in a WebView with a title bar, a close button and a progress view.
 * onCreate reads the "url" and "title" extras, configureView wires the views and the WebView, and
 * loadUrl starts the load. The WindowWebChromeClient receives this activity as its host and drives
 * it back through setLoadingCallback and shouldFinish, which end in setLoading or finish.
 * setLoading swaps the progress view and the page view, so after each call exactly one of them is
 * visible.
 */
package com.bralador.xplat.core.activities

import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.xplat.core.R
import com.bralador.xplat.core.util.WindowWebChromeClient

/**
 * Activity that renders a simple Web View
 *
 */
class WindowWebViewActivity : AppCompatActivity(), View.OnClickListener, WindowWebChromeClient.WindowWebHostInterface {

    private val TAG = "Xplat:WindowWebViewActivity"


    /**
     * Set in configureView. setLoading dereferences this field and progressBar with !!, so any
     * call before configureView throws.
     */
    private var browserView: View? = null
    private var progressBar: View? = null
    internal var webView: WebView? = null

    private var actionBarTitle: TextView? = null
    private var xButton: View? = null

    // Flag variable to track ssl certificate
    internal var sslErrorFlag = false
    /*==============================================================
      * Activity LifeCycle Start
    ===============================================================*/
    /**
     * Activity Life Cycle Callback
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.xplat_content_webview)
        // configureView must come before loadUrl, because loadUrl calls setLoading and needs
        // webView set. With no "url" extra the page simply stays blank.
        configureView()

        // Get URL Intent
        val url = intent.getStringExtra("url")
        if (url != null) {
            loadUrl(url)
        }
    }

    /**
     * Configure View Data and UI Elements
     */
    private fun configureView() {
        browserView = findViewById<View>(R.id.webview_page)
        progressBar = findViewById<View>(R.id.webview_progress)
        // The cast is nullable, so a layout without this id leaves the title unset instead of
        // crashing.
        actionBarTitle = findViewById<View>(R.id.actionbar_title) as TextView?
        actionBarTitle?.apply {
            val title = intent.getStringExtra("title")
            text = title ?: ""
        }
        xButton = findViewById<View>(R.id.create_schwab_login_info_close_button)
        xButton?.apply {
            // onClick depends on this registration and reacts only to this button's id, by
            // finishing the activity.
            InstrumentationCallbacks.setOnClickListenerCalled(this, this@WindowWebViewActivity)
        }
        configureWebView()
        // Starts with the page view visible and the progress view hidden.
        setLoading(false)
    }

    /**
     * Configure and load web view
     */
    private fun configureWebView() {
        webView = findViewById<View>(R.id.webview_browser) as WebView?
        webView?.apply {
            webViewClient =
                object : WebViewClient() {
                    // Returning false from both overloads keeps every navigation inside this
                    // WebView instead of handing it to another app. The String overload serves
                    // older platform versions.
                    override fun shouldOverrideUrlLoading(
                        view: WebView?,
                        request: WebResourceRequest?
                    ): Boolean {
                        return false
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        return false
                    }

                    override fun onPageStarted(
                        view: WebView?,
                        url: String?,
                        favicon: Bitmap?
                    ) {
                        super.onPageStarted(view, url, favicon)
                        // Uses the webView field rather than the view argument, so the white
                        // background lands on this activity's own WebView.
                        if (isSchwabCLWEUrl(url)) {
                            setForceWhiteBackgroundWebview(webView)
                        }
                    }

                    override fun onReceivedSslError(
                        view: WebView?,
                        handler: SslErrorHandler?,
                        error: SslError?
                    ) {
                        // The dialog offers only a cancel button, which cancels the load and shows
                        // the page view again. If building or showing the dialog throws, the error
                        // is cancelled directly so the request does not stay pending.
                        try {
                            val builder = AlertDialog.Builder(this@WindowWebViewActivity)
                            builder.setTitle(R.string.xplat_notification_error_ssl_cert_invalid_title)
                            builder.setMessage(R.string.xplat_notification_error_ssl_cert_invalid)
                            builder.setNegativeButton(
                                R.string.xplat_notification_error_ssl_cert_invalid_cancel,
                                object : DialogInterface.OnClickListener {
                                    override fun onClick(dialog: DialogInterface?, which: Int) {
                                        sslErrorFlag = false
                                        handler?.cancel()
                                        setLoading(false)
                                    }
                                })
                            val dialog = builder.create()
                            dialog.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            handler?.cancel()
                        }
                    }
                }

            // The same activity is passed as both context and host interface.
            webChromeClient = WindowWebChromeClient(this@WindowWebViewActivity, this@WindowWebViewActivity)
            // Multiple-window support with automatic window opening lets window.open requests
            // reach the chrome client instead of loading in place.
            settings?.apply {
                javaScriptEnabled = true
                setAllowFileAccess(true)
                allowContentAccess = true
                setAllowFileAccessFromFileURLs(true)
                setDomStorageEnabled(true)
                setSupportZoom(true)
                setBuiltInZoomControls(true)
                setSupportMultipleWindows(true)
                setJavaScriptCanOpenWindowsAutomatically(true)
                allowContentAccess
            }
        }

        // Enables remote debugging of web contents in debuggable builds only
        WebView.setWebContentsDebuggingEnabled(0 != (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
    }

    internal fun isSchwabCLWEUrl(url: String?): Boolean {
        // A plain substring match anywhere in the URL, so both host and path count; null yields
        // false.
        return url != null && url.contains("sws-gateway")
    }

    internal fun setForceWhiteBackgroundWebview(webView: WebView?) {
        if (webView != null) {
            webView.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        }
    }

    /**
     * Load URL in the web view
     * @param url - given url
     */
    private fun loadUrl(url: String) {
        setLoading(false)
        // webView is a mutable property, so the compiler cannot smart-cast it after the null
        // check, and !! is needed.
        if (webView != null) {
            // Reports the load to the instrumentation library before the WebView starts it.
            InstrumentationCallbacks.loadUrlCalled(webView)
            webView!!.loadUrl(url)
        }
    }

    /**
     * toggle Visibility Browser View and progressBar
     * @param isLoading - isLoading boolean
     */
    internal fun setLoading(isLoading: Boolean) {
        // Shows the progress view while loading and the page view otherwise.
        progressBar!!.visibility = if (isLoading) View.VISIBLE else View.GONE
        browserView!!.visibility = if (isLoading) View.GONE else View.VISIBLE
    }
    
    /*==============================================================
      * Interface
    ===============================================================*/
    /**
     * OnClick Callback
     */
    override fun onClick(view: View) {
        val id = view.id
        if (id == R.id.create_schwab_login_info_close_button) {
            finish()
        }
    }

    // For webview Loading Callbacks
    override fun setLoadingCallback(isLoading: Boolean) {
        // Called by WindowWebChromeClient to mirror page progress in the two views.
        setLoading(isLoading)
    }

    override fun shouldFinish() {
        // Lets the chrome client close this screen.
        finish()
    }
}
