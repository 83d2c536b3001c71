/*
 * Turns each tab selection into a page-view analytics tag and reports it through the attached
 * view. If no view is attached, the safe call makes a selection do nothing.
 */
package com.bralador.mobile3.presenter

import com.bralador.mobile3.base.BasePresenter

open class TradeDefinitionsPresenter : BasePresenter<TradeDefinitionsContract.View>(), TradeDefinitionsContract.Presenter {
    companion object {
        /**
         * Each tag is this base plus a suffix, for example
         * "android:phone:menu:header:trade:information:definitions".
         */
        private const val ANALYTICS_TAG_BASE = "android:phone:menu:header:trade:information:"
        private const val ANALYTICS_TAG_DEFINITIONS_TAB = ANALYTICS_TAG_BASE + "definitions"
        private const val ANALYTICS_TAG_LETTER_INDEX_TAB = ANALYTICS_TAG_BASE + "letter_index"
    }

    override fun onTabSelected(tab: TradeDefinitionsContract.Tab) {
        when (tab) {
            TradeDefinitionsContract.Tab.DEFINITION -> view?.reportAnalyticsPageView(ANALYTICS_TAG_DEFINITIONS_TAB)
            TradeDefinitionsContract.Tab.LETTER_INDEX -> view?.reportAnalyticsPageView(ANALYTICS_TAG_LETTER_INDEX_TAB)
        }
    }
}
