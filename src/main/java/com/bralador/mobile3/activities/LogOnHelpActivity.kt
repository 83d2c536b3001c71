package com.bralador.mobile3.activities

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.bralador.mobile3.R
import com.bralador.xplat.core.XplatCore
import com.bralador.xplat.core.XplatCoreLib
import com.bralador.xplat.core.activities.WebViewActivity

/**
 * Log-on help page (service log_on_help), opened from the biometric intercept; back returns there.
 */
class LogOnHelpActivity : WebViewActivity() {

    override fun getLayoutId(): Int = R.layout.activity_create_schwab_login_info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.create_schwab_login_info_close_button)?.setOnClickListener { finish() }
        if (savedInstanceState == null) {
            loadPage(XplatCoreLib.getXplatCore().getServiceUrl(XplatCore.URL_LOG_ON_HELP))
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
