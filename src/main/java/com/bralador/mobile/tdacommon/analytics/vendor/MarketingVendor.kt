/*
 * Vendor able to fire marketing triggers from screen view states.
 */
package com.bralador.mobile.tdacommon.analytics.vendor

import com.bralador.mobile.tdacommon.analytics.events.ViewState

interface MarketingVendor {
    fun sendMarketingTrigger(event: ViewState)
}
