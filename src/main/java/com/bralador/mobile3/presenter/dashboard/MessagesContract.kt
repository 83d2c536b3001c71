/*
 * Adds the messages module to the shared dashboard contract. The presenter persists the expanded
 * state. The view drives a view pager, shows or hides the whole module, sends analytics tags once
 * per session, and sends margin-call profile attributes and tags. Constants hold the analytics
 * prefixes and the client contact verification tag strings.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract

interface MessagesContract : DashboardFragmentContract {
    interface Presenter : DashboardFragmentContract.Presenter<Contract.View> {
        fun getExpanded(): Boolean
        fun putExpanded(expanded: Boolean)
    }

    interface View : DashboardFragmentContract.View {
        fun setViewPagerAdapter()

        fun toggleViewVisibility(showMessageModule: Boolean)
        fun setViewPagerCurrentItem(position: Int)

        fun sendAnalyticsTagOncePerSession(tag: String)

        fun sendMarginCallLocalyticsProfileAttribute(value: String)

        fun sendMarginCallLocalyticsTag(attributesMap: Map<String, String>)
    }

    companion object {
        const val ANALYTICS_TAG_BASE_PERSONALIZATION = "personalization:mobile dash:mes:"
        const val ANALYTICS_TAG_BASE_GENERAL = "general:mobile dash:mes:"
        const val CLIENT_CONTACT_VERIFICATION_TAG_PREFIX = "android:client contact verification:soft interrupt:"
        const val CLIENT_CONTACT_VERIFICATION_PRESENTED = "presented"
        const val CLIENT_CONTACT_VERIFICATION_REVIEW = "review now"
    }

    /**
     * Each screen has a display string; only Watchlist differs from its constant name, shown as
     * "Watch List".
     */
    enum class Source(val displayableName: String) {
        Watchlist("Watch List"),
        Dashboard("Dashboard"),
        Balances("Balances"),
        Account("Account"),
        Positions("Positions")
    }
}
