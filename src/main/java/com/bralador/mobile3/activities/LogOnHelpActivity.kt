package com.bralador.mobile3.activities

import com.bralador.xplat.core.XplatCore

/**
 * Log-on help page (service log_on_help), opened from the biometric intercept; back returns there.
 * The same web screen as CreateSchwabLoginInfoActivity, on another service's page.
 */
class LogOnHelpActivity : CreateSchwabLoginInfoActivity() {

    override val serviceName: String get() = XplatCore.URL_LOG_ON_HELP
}
