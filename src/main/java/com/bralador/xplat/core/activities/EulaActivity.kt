/*
 * Shows an end-user license agreement as HTML in a WebView and, when the user taps accept, posts
 * an acceptance record for the account to the eula endpoint. createIntent stores the caller's
 * EulaCallback in a static field and packs the EulaRequest and the HTML into the intent. onCreate
 * renders the HTML, and sendResponse goes through saveResult, which builds the request with
 * createRequest, createBody and createContent. The network reply decides whether the callback
 * hears eulaAccepted or eulaCanceled. That reply arrives after the activity has already finished,
 * so the callback lives in the companion rather than on the instance.
 */
package com.bralador.xplat.core.activities

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.bralador.xplat.core.EulaCallback
import com.bralador.xplat.core.EulaRequest
import com.bralador.xplat.core.Method
import com.bralador.xplat.core.NetworkCallCallback
import com.bralador.xplat.core.NetworkCallResponse
import com.bralador.xplat.core.NetworkRequest
import com.bralador.xplat.core.R
import com.bralador.xplat.core.Result
import com.bralador.xplat.core.XplatCoreLib
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal class EulaActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "Xplat:EulaActivity"
        private const val EXTRA_HTML = "html"
        /**
         * The request parcel is stored under the key "version", not "request"; createIntent and
         * sendResponse both use this constant, so they stay in step.
         */
        private const val EXTRA_REQUEST = "version"

        @JvmStatic
        var eulaCallback: EulaCallback? = null

        @JvmStatic
        fun createIntent(context: Context, request: EulaRequest, html: String, withCallback: EulaCallback): Intent {
            eulaCallback = withCallback

            return Intent(context, EulaActivity::class.java).also {
                // NEW_TASK lets the intent be started from a non-activity context such as the
                // application.
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                it.putExtra(EXTRA_REQUEST, request)
                it.putExtra(EXTRA_HTML, html)
            }
        }
    }

    private val isDarkModeEnabled: Boolean
        get() =
            resources.configuration.uiMode and
                    /**
                     * Masks uiMode down to its night bits before comparing, since uiMode also
                     * carries the device-type bits.
                     */
                    Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.xplat_content_eula_webview)

        findViewById<Button>(R.id.btn_accept_eula).setOnClickListener {
            sendResponse()
        }

        findViewById<View>(R.id.toolbar_divider).visibility =
            if (isDarkModeEnabled) View.VISIBLE else View.GONE

        configureWebView()

        val content = intent.getStringExtra(EXTRA_HTML)
        val webView = findViewById<WebView>(R.id.eula_content)
        // A missing HTML extra loads an empty page instead of failing.
        webView.loadData(
            content ?: "",
            "text/html",
            "utf-8"
        )
    }

    override fun onBackPressed(){
        // disable contentView BackButton
        // this prevent user to navigate to content page
    }

    /**
     * The background colour and darkening are applied only when the WebView supports force dark.
     * In dark mode the page is forced dark, and where the strategy feature exists only user-agent
     * darkening is applied.
     */
    private fun configureWebView() {
        val isWebViewForceDarkAvailable = WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)
        if (isWebViewForceDarkAvailable) {
            val webView = findViewById<WebView>(R.id.eula_content)
            webView.setBackgroundColor(ContextCompat.getColor(this, R.color.definitionsViewBackground))

            if (isDarkModeEnabled) {
                WebSettingsCompat.setForceDark(webView.settings, WebSettingsCompat.FORCE_DARK_ON)
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
                    WebSettingsCompat.setForceDarkStrategy(
                        webView.settings, WebSettingsCompat.DARK_STRATEGY_USER_AGENT_DARKENING_ONLY
                    )
                }

            }
        }
    }

    private fun sendResponse() {
        // With no stored callback, nothing is sent or reported. Without a request extra, the
        // callback is told eulaCanceled at once. finish runs straight away, before saveResult's
        // asynchronous reply.
        eulaCallback?.let {
            intent.getParcelableExtra<EulaRequest>(EXTRA_REQUEST)?.let { request ->
                saveResult(request)
            } ?: it.eulaCanceled()
        }

        finish()
    }

    private fun saveResult(request: EulaRequest) {
        XplatCoreLib.getXplatCore().makeNetworkCall(createRequest(request), object : NetworkCallCallback() {
            override fun handleResponse(response: NetworkCallResponse) {
                // Acceptance counts only on Result.OK together with HTTP 201 Created; any other
                // status, including 200, reports eulaCanceled.
                if(response.result == Result.OK &&
                    response.httpResponse.httpCode == HttpURLConnection.HTTP_CREATED) {
                    eulaCallback?.eulaAccepted()
                } else {
                    eulaCallback?.eulaCanceled()
                }
                eulaCallback = null
            }
        })
    }

    private fun createRequest(request: EulaRequest): NetworkRequest {
        // For example, a service URL of base and account 123 yield base/v4/accounts/123/eula.
        val url = String.format(
            Locale.US,
            "%s/v4/accounts/%s/eula",
            XplatCoreLib.getXplatCore().getServiceUrl("duser_principal"),
            request.accountId
        )

        val headers = hashMapOf(
            Pair("Accept", "application/json"),
            Pair("Content-Type", "application/json")
        )

        return NetworkRequest(Method.POST, url, headers, null, createBody(request), null, 0, 0L)
    }

    private fun createBody(request: EulaRequest): String {
        val json = JsonObject()
        json.addProperty("userId", request.username)
        json.addProperty("eulaAgreementVersion", request.version)
        // The content property holds the plain-text summary from createContent, embedded as a JSON
        // string.
        json.addProperty("content", createContent(request))

        return Gson().toJson(json)
    }

    private fun createContent(request: EulaRequest): String {
        val cstDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        // The stamp is the current day in the America/New_York zone as day/month/year with no time
        // of day, so near midnight it can differ from the device's local date.
        cstDateFormat.timeZone = TimeZone.getTimeZone("America/New_York")

        return String.format(
            Locale.US,
            "Account number: %s\nTimestamp: %s\nContent version: %s",
            request.accountId,
            cstDateFormat.format(Date()),
            request.version
        )
    }

}
