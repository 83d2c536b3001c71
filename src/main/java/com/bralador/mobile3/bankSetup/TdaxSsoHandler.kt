/*
 * Exposes postMessage to a WebView's JavaScript and passes each message string to the callback.
 */
package com.bralador.mobile3.bankSetup

import android.webkit.JavascriptInterface

class TdaxSsoHandler(val callback: (String) -> Unit) {
    @JavascriptInterface
    fun postMessage(message: String) {
        callback(message)
    }
}
