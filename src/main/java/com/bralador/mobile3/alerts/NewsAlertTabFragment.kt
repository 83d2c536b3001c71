/*
 * Configures the base alert sub-tab screen with the "news & events" tag and
 * NewsAndEventsAlertsFragment for every status page.
 */
package com.bralador.mobile3.alerts

import androidx.fragment.app.Fragment

class NewsAlertTabFragment : BaseAlertTabFragment() {
    override fun getAlertTabTag(): String {
        return "news & events"
    }

    override fun getTabClass(tabTitleId: Int): Class<out Fragment> {
        return NewsAndEventsAlertsFragment::class.java
    }
}
