/*
 * Extends the dashboard module contract for the daily market update. The view can hide content,
 * show an empty state or render a `Story`, and the presenter can read and store whether the module
 * is expanded. The companion holds the URLs and analytics prefixes used by this module.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.Story

/**
 * Contract for daily market update module
 */
interface DailyMarketUpdateContract : DashboardFragmentContract {

    interface View : DashboardFragmentContract.View {
        fun updateContentVisibility(isVisible: Boolean)

        fun showEmptyNewsView()

        fun populateDailyMarketNews(story: Story)
    }

    /**
     * `getExpanded` and `putExpanded` read and write the same stored flag, so a value passed to
     * `putExpanded` is what a later `getExpanded` returns.
     */
    interface Presenter : DashboardFragmentContract.Presenter<Contract.View> {
        fun getExpanded(): Boolean

        fun putExpanded(isExpanded: Boolean)
    }

    companion object {
        const val TICKER_TAPE_URL = "https://markets.example"

        const val ANALYTICS_TAG_BASE_GENERAL = "general:mobile dash:dmu:"
        const val ANALYTICS_TAG_BASE_PERSONALIZATION = "personalization:mobile dash:dmu:"

        const val ANALYTICS_TAG_FULL_ARTICLE = "full article"
        const val ANALYTICS_TAG_TICKERTAPE = "tickertape"

        /**
         * The leading space lets this suffix sit directly after a number.
         */
        const val DAILY_MARKET_NEWS_READ_TIME = " min read"

        const val DAILY_MARKET_UPDATE_IMAGE = "http://cdn.markets.example/assets/images/pages/md/"
    }

}
