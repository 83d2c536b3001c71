/*
 * Adds the market news module to the shared dashboard contract. The presenter reads and stores the
 * expanded state. The view starts its loader, shows news documents, and toggles content visibility
 * with or without animation.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile3.base.Contract

interface MarketNewsContract : DashboardFragmentContract {

    interface Presenter : DashboardFragmentContract.Presenter<Contract.View> {
        fun getExpanded(): Boolean
        fun putExpanded(expanded: Boolean)
    }

    interface View : DashboardFragmentContract.View {
        fun populateNews(data: NewsDocumentsDO)
        fun initLoader()
        /**
         * The flag sets whether content is shown; the presenter always passes true after loading.
         */
        fun updateContentVisibility(equal: Boolean)
        fun updateContentVisibilityWithNoAnimation(equal: Boolean)
    }

    companion object {
        const val ANALYTICS_TAG_BASE_PERSONALIZATION = "personalization:mobile dash:mnews:"
        const val ANALYTICS_TAG_BASE_GENERAL = "general:mobile dash:mnews:"
    }
}
