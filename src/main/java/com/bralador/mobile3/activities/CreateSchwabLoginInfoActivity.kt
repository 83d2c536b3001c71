package com.bralador.mobile3.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bralador.mobile3.R
import com.bralador.xplat.core.XplatCore
import com.bralador.xplat.core.XplatCoreLib
import com.bralador.xplat.core.activities.WebViewActivity

/**
 * Web flow that creates the customer's Schwab login info (CLWE), opened from the biometric
 * intercept, the transition hub and the countdown banners. The page starts on the cafe service,
 * whose /oauth and /auth pages hide the close button (see WebViewActivity); elsewhere the close
 * button ends the flow.
 */
open class CreateSchwabLoginInfoActivity : WebViewActivity() {

    /** The service whose page the screen opens. */
    protected open val serviceName: String get() = XplatCore.URL_CAFE

    override fun getLayoutId(): Int = R.layout.activity_create_schwab_login_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.create_schwab_login_info_close_button)?.setOnClickListener { finish() }
        if (savedInstanceState == null) {
            loadPage(XplatCoreLib.getXplatCore().getServiceUrl(serviceName))
        }
    }

    override fun preProcessUri(uri: Uri): Boolean = false

    override fun processUri(uri: Uri): Boolean = false

    override fun shouldFinish() {
        finish()
    }

    override fun onBackPressed() {
        if (canGoBack()) back() else super.onBackPressed()
    }
}
