/*
 * A WebViewClient that never loads a link in its own WebView: each navigation becomes an Intent to
 * WindowWebViewActivity carrying the URL under "url" and, when given, activityTitle under "title".
 */
package com.bralador.xplat.core.util

import android.content.Context
import android.content.Intent
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bralador.xplat.core.activities.WindowWebViewActivity

class WindowWebViewTransportClient(val context: Context, private val activityTitle: String?) : WebViewClient() {

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val intent = Intent(context, WindowWebViewActivity::class.java)
        intent.putExtra("url", request.url.toString())

        if (activityTitle != null) {
            intent.putExtra("title", activityTitle)
        }

        context.startActivity(intent)
        // Returning true stops this WebView from loading the URL itself.
        return true
    }
}
