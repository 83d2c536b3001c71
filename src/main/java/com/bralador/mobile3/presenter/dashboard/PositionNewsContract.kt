/*
 * Defines the view and presenter contract for the position news dashboard module, built on the
 * shared dashboard fragment contract. The view opens articles or the full news section, shows or
 * hides content and starts or restarts its loader, while the presenter stores the expanded state.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile.api.MarkitApi
import com.bralador.mobile.api.model.NewsDocumentsDO
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.research.NewsListLoader

interface PositionNewsContract : DashboardFragmentContract {
    interface View : DashboardFragmentContract.View {
        fun openNewsArticle(newsHeadline: NewsDocumentsDO.NewsHeadlineDO, source: MarkitApi.NewsSource)
        fun openPositionsNewsSection(params: NewsListLoader.NewsListParams)
        fun updateContentVisibility(isVisible: Boolean)
        fun updateContentVisibilityWithNoAnimation(isVisible: Boolean)
        fun populateNews(data: NewsDocumentsDO?)
        fun initLoader()
        fun restartLoader()
    }

    interface Presenter : DashboardFragmentContract.Presenter<Contract.View> {
        fun getExpanded(): Boolean
        fun putExpanded(isExpanded: Boolean)
    }

    companion object {
        /**
         * Prefixes that the general and personalization analytics tags for this module start with.
         */
        const val ANALYTICS_TAG_BASE_GENERAL = "general:mobile dash:pnews:"
        const val ANALYTICS_TAG_BASE_PERSONALIZATION = "personalization:mobile dash:pnews:"
    }
}
