/*
 * Hosts a web page in a fragment: the presenter supplies an HTML string that is loaded into a
 * WebView against a fixed base address, and two JavaScript bridges let the page send events and
 * analytics tags back to native code. onCreate fills pfUrl and accountID from the arguments before
 * calling super.onCreate, and initPresenter reads both lateinit fields. Every link the page
 * follows is intercepted: PDFs and foreign addresses open in the external browser, while links
 * under the base address reload the presenter's HTML with the link's query attached. Load failures
 * hide the page, show an error message and restart login, and presenter replies return to the page
 * as script run on the view's thread.
 */
package com.bralador.mobile3.myProfile

import android.content.Context
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.mobile.Base
import com.bralador.mobile.tdacommon.analytics.Tracker
import com.bralador.mobile.tdacommon.analytics.VendorType
import com.bralador.mobile.tdacommon.analytics.events.ViewState
import com.bralador.mobile.util.TDALog
import com.bralador.mobile3.R
import com.bralador.mobile3.actionbar.ActionBarActivity
import com.bralador.mobile3.app.Application
import com.bralador.mobile3.base.NewBaseFragment
import com.bralador.mobile3.presenter.myProfile.PaperFreeAppContract
import com.bralador.mobile3.presenter.myProfile.PaperFreeAppPresenter
import com.bralador.mobile3.util.DarkModeUtils
import com.bralador.mobile3.util.Utils
import com.bralador.mobile3.util.WebViewUtils
import com.bralador.xplat.core.XplatCoreLib
import com.bralador.xplat.core.util.WindowWebChromeClient

import java.net.URI

import org.jetbrains.anko.support.v4.browse
import org.json.JSONException
import org.json.JSONObject

abstract class PaperFreeAppFragment : NewBaseFragment<PaperFreeAppPresenter>(), PaperFreeAppContract.View, WindowWebChromeClient.WindowWebHostInterface {

    companion object {

        /**
         * Uses the abstract class's name, so every subclass logs WebView errors under the same
         * tag, unlike logTag.
         */
        val TAG = PaperFreeAppFragment::class.java.simpleName

        /**
         * Serves both as the origin for the loaded HTML and as the prefix that marks a link as
         * in-app.
         */
        const val BASE_URL = "https://mobile-cms.example/"

        const val EXTRA_URL = "EXTRA_URL"
        const val ACCOUNT_ID = "ACCOUNT_ID"
    }

    private lateinit var pfUrl: String
    private lateinit var accountID: String
    private lateinit var webView: WebView
    /**
     * Set when any page starts loading and not reset by the code here, so once true,
     * onReceivedError stops showing the error state.
     */
    var onPageStarted = false
    /**
     * True only between onResume and onPause; the SSL dialog is shown only while this is true.
     */
    var isRunning = false
    /**
     * After OK is pressed, later SSL errors are cancelled with no dialog; Cancel sets it back to
     * false, so the next error asks again.
     */
    @JvmField
    var sslErrorFlag = false

    /**
     * Resolved on the runtime subclass, so bridge logs carry the concrete fragment's name.
     */
    private val logTag: String
        get() = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        // A missing argument becomes an empty string rather than leaving the lateinit field unset.
        pfUrl = arguments?.getString(EXTRA_URL) ?: ""
        accountID = arguments?.getString(ACCOUNT_ID) ?: ""
        TDALog.d(tag, "PaperFree URL: $pfUrl")
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_paper_free_app, container, false)
    }

    override fun onResume() {
        super.onResume()
        isRunning = true
    }

    override fun onPause() {
        super.onPause()
        isRunning = false
    }

    /**
     * Closes the whole host activity, not just this fragment.
     */
    override fun onRefreshTokenError() {
        requireActivity().finish()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webView = requireView().findViewById<WebView>(R.id.web_view_content)
        WebViewUtils.giveAllPowerWebView(webView)
        // The names given here are the global objects that page script calls to reach handleEvent
        // and handleTag.
        webView.addJavascriptInterface(PFJavaScriptInterface(logTag, presenter as PaperFreeAppContract.Presenter), "TDAMobile")
        webView.addJavascriptInterface(PFJavaScriptTaggingInterface(activity!!, logTag, presenter as PaperFreeAppContract.Presenter), "PaperFreeTagging")

        WebViewUtils.giveAllPowerWebView(webView)

        webView.addJavascriptInterface(PFJavaScriptInterface(logTag, presenter as PaperFreeAppContract.Presenter), "TDAMobile")

        webView.addJavascriptInterface(PFJavaScriptTaggingInterface(activity!!, logTag, presenter as PaperFreeAppContract.Presenter), "PaperFreeTagging")
        // Remote debugging of page content is on only when the app's debuggable flag bit is set.
        WebView.setWebContentsDebuggingEnabled(0 != (requireContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE))
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {

                // Decoding first lets an escaped ".pdf" anywhere in the address, query included,
                // still count as a PDF.
                val urlDecoded = Uri.decode(url)
                TDALog.d(tag, "shouldOverrideUrlLoading: $urlDecoded")
                if (urlDecoded != null && urlDecoded.contains(".pdf")) {
                    browse(url ?: urlDecoded)
                    return true
                } else if (urlDecoded.startsWith(BASE_URL)) {
                    // getQuery returns the decoded query. A link without one gives "", so the
                    // reload uses the base followed by a lone "?".
                    val query = URI(url).query ?: ""
                    relaunchWebView(query)
                    return true
                } else {
                    // Any other address, outside http and https pages too, opens in the browser,
                    // away from this web view's bridges.
                    browse(url ?: urlDecoded)
                    return true
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                Log.d(TAG, "onReceivedError")
                // Only errors raised before the first page has started replace the page; later
                // failures do nothing here.
                if (!onPageStarted) {
                    displayErrorState()
                    onError()
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {

                super.onReceivedHttpError(view, request, errorResponse)

                // Unlike onReceivedError, this runs for every HTTP error status, with or without a
                // started page.
                displayErrorState()

                Log.d(TAG, "onReceivedHttpError ${errorResponse?.statusCode.toString()} - ${errorResponse?.reasonPhrase}")
            }
            // Both dialog buttons cancel the handler, so a page with a bad certificate never
            // loads; the buttons differ only in whether later errors ask again.
            override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                if (sslErrorFlag) {
                    handler.cancel()
                    return
                }
                displayErrorState()
                val builder = AlertDialog.Builder(view.context)
                builder.setTitle(R.string.error)
                builder.setMessage(R.string.xplat_notification_error_ssl_cert_invalid)
                builder.setPositiveButton(R.string.dialog_ok, DialogInterface.OnClickListener { di, i ->
                    sslErrorFlag = true
                    handler.cancel()
                })
                builder.setNegativeButton(R.string.dialog_cancel, DialogInterface.OnClickListener { di, i ->
                    sslErrorFlag = false
                    handler.cancel()
                })
                val dialog = builder.create()
                if (isRunning) {
                    dialog.show()
                }

            }
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                onPageStarted = true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Reports the page finish to the performance-monitoring runtime before the usual
                // handling.
                InstrumentationCallbacks.onPageFinishedCalled(this, view, url)
                TDALog.d(tag, "onPageFinished: $url")
                super.onPageFinished(view, url)
            }
        }

        webView.webChromeClient = if (context != null) WindowWebChromeClient(context!!, null) else null


        launchWebView()
        // If the context is null, the return exits onViewCreated and skips dark-mode setup; the
        // page has already been launched.
        DarkModeUtils.turnOnDarkModeForWebViewIfEnabled(
            context ?: return,
            webView.settings
        )
    }

    /**
     * Loads the presenter's HTML as data, so relative links and scripts resolve against BASE_URL,
     * with no history URL.
     */
    private fun launchWebView() {
        val pageInfo = presenter!!.getPageInfo()
        webView.loadDataWithBaseURL(BASE_URL, pageInfo, "text/html", null, null)
    }

    fun relaunchWebView(query: String) {
        TDALog.d(tag, "relaunching webview with: ?$query" )
        val updateBaseURL = "$BASE_URL" + "?" + "$query"
        val pageInfo = presenter!!.getPageInfo()
        webView.loadDataWithBaseURL(updateBaseURL, pageInfo, "text/html", null, null)
    }

    /**
     * Runs on the UI thread because it can be reached from WebView callbacks, and
     * JavascriptInterface methods run off the main thread. It swaps the web view for the error
     * text, then logs out and starts a new login.
     */
    override fun onError() = requireActivity().runOnUiThread {
        val webView: WebView? = requireView().findViewById(R.id.web_view_content)
        webView?.visibility = View.GONE
        val errorMessage: TextView? = requireView().findViewById(R.id.web_view_error_message)
        errorMessage?.visibility = View.VISIBLE
        Base.getAccountManager().logout()
        Base.getAccountManager().loginNewUser()
    }

    override fun updateViewMessageCount() {

    }

    /**
     * Initialize the presenter class.
     */
    override fun initPresenter() {
        // The root id comes from the subclass; pfUrl and accountID must already be set by
        // onCreate.
        presenter = PaperFreeAppPresenter(getRootId(), pfUrl, accountID)
    }

    override fun updateViewLoginState(loginState: Boolean) {

    }

    override fun onUnload() {
        presenter?.sendUnloadEvent()
    }

    override fun shouldFinish() {

    }

    override fun displayErrorState() {

    }

    override fun displayLoadingState() {

    }

    open fun hideLoadingState() {

    }

    /**
     * Maps the flag onto the loading hooks, which do nothing here; hideLoadingState is open for
     * subclasses to override.
     */
    override fun setLoadingCallback(loading: Boolean) {
        if (loading) {
            displayLoadingState()
        } else {
            hideLoadingState()
        }
    }

    /**
     * Posted to the view because evaluateJavascript must run on the WebView's thread; a null
     * response runs an empty script.
     */
    override fun sendWebViewResponse(response: String?) {
        webView.post {
            webView.evaluateJavascript(response ?: "", null)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the WebView's history in the bundle so onActivityCreated can restore it.
        webView.saveState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            // webView is already set, because onViewCreated runs before onActivityCreated.
            webView.restoreState(savedInstanceState)
        }
        super.onActivityCreated(savedInstanceState)
        // The host must be an ActionBarActivity or this cast throws; the flag calls then set one
        // display flag and clear two others.
        val actionBarActivity = activity as ActionBarActivity
        actionBarActivity.appActionBar.addDisplayFlags(1024)
        actionBarActivity.appActionBar.removeDisplayFlags(1)
        actionBarActivity.appActionBar.removeDisplayFlags(4)
    }

    /**
     * Retrieves the root fragment id of this fragment.
     *
     * @return root ID for this fragment.
     */
    abstract fun getRootId(): String

    /**
     * Receives page events as JSON. It acts only when "source" does not match the presenter's host
     * id and a user is logged in. It then dispatches on "name", so {"source":"x","name":"READY"}
     * sends the init event with the client id; other names are ignored.
     */
    class PFJavaScriptInterface(
        val tag: String,
        val presenter: PaperFreeAppContract.Presenter
    ) {

        @JavascriptInterface
        fun handleEvent(eventDetail: String) {
            try {
                val details = JSONObject(eventDetail)
                TDALog.d(tag, "Event details: $details")
                if (!presenter.matchesHostId(details.getString("source"))) {
                    val accountManager = Base.getAccountManager()
                    if (accountManager.isLoggedIn) {
                        when (details.getString("name")) {
                            "READY" -> presenter.sendInitEvent(getClientId())
                            "CALL_CALLBACK" -> presenter.handleCallCallback()
                            "APP_ERROR" -> presenter.handleAppError()
                        }
                    }
                }
            } catch (e: Exception) {
                // A malformed payload, a missing key, or a failure reading the client id is only
                // logged, so nothing is thrown back into the page script.
                TDALog.d(tag, "Exception processing PaperFree custom event: $e")
            }
        }

        @Throws(JSONException::class)
        private fun getClientId(): String {
            val app = Application.getInstance()
            return XplatCoreLib.readConfig(app.applicationContext,
                Utils.getXplatConfigFile("").also {
                    TDALog.d(PaperFreeAppPresenter.TAG, " whole config file: {$it}")
                })
                    .let { JSONObject(it).get("client_id").toString().apply {
                        TDALog.d(PaperFreeAppPresenter.TAG, " client_id got is: {$this}")
                    }
                    }
        }
    }

    /**
     * Turns page tags into an analytics view-state event whose section is the "details" array
     * joined with colons.
     */
    class PFJavaScriptTaggingInterface(
        val context: Context,
        val tag: String,
        val presenter: PaperFreeAppContract.Presenter
    ) {
        @JavascriptInterface
        fun handleTag(tagData: String) {
            try {
                val details = JSONObject(tagData)
                TDALog.d(tag, "PF tagging details: $details")
                val tagArray = details.getJSONArray("details")
                var tagString = StringBuilder()
                (0 until tagArray.length()).forEach {
                    tagString.append(tagArray.optString(it))
                        .append(":")
                }
                // removeSuffix drops only one trailing colon, so ["a",""] gives "a:" rather than
                // "a".
                tagString = StringBuilder(tagString.toString().removeSuffix(":"))
                Tracker.track(ViewState(
                    section = tagString.toString(),
                    vendors = VendorType.ANALYTICS
                ))
            } catch (e: Exception) {
                TDALog.d(tag, "Exception processing PaperFree tag: $e")
            }
        }
    }
}
