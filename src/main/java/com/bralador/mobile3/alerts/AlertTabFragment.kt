/*
 * Configures the base alert sub-tab screen with the "pv" analytics tag and AlertsListFragment as
 * every status page.
 */
package com.bralador.mobile3.alerts

import androidx.fragment.app.Fragment

class AlertTabFragment : BaseAlertTabFragment() {
    override fun getAlertTabTag(): String {
        return "pv"
    }

    override fun getTabClass(tabTitleId: Int): Class<out Fragment> {
        return AlertsListFragment::class.java
    }
}
