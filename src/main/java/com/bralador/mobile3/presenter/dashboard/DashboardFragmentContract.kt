/*
 * Defines the shared dashboard contract. Its view adds or removes every module, sends analytics
 * tags and sets the expand or collapse state. Its presenter reacts to expand or collapse clicks
 * and names the module's state for tags.
 */
package com.bralador.mobile3.presenter.dashboard

import com.bralador.mobile3.base.Contract

/**
 * Generic contract for things on the dashboard
 */
interface DashboardFragmentContract : Contract {

    interface View : Contract.View {
        /**
         * Removes all dashboard modules/list items
         */
        fun removeAllModules()

        fun sendAnalyticsTag(tag: String)

        fun sendAnalyticsTagWithEvent(tag: String)

        fun setExpandCollapseState(isExpanded: Boolean)

        /**
         * Adds all dashboard modules/list items
         */
        fun addAllDashboardModules()
    }

    interface Presenter<V : Contract.View> : Contract.Presenter<Contract.View> {
        /**
         * In `DailyMarketUpdatePresenter` the argument is the state shown before the click, and
         * the view is set to its inverse.
         */
        fun onExpandCollapseClicked(isExpanded: Boolean)
        fun getModuleStateTag(isExpanded: Boolean): String
    }

    /**
     * These are prefixes and suffixes that callers combine into full analytics tags.
     */
    companion object {
        const val ANALYTICS_TAG_BASE = "android:mobile dashboard"
        const val ANALYTICS_TAG_BASE_PERSONALIZATION = "personalization:mobile dash:"
        const val ANALYTICS_TAG_MODULES = "general:customize module:"
        const val ANALYTICS_TAG_HIDDEN_MODULES = ":hide"
        const val ANALYTICS_TAG_VISIBLE_MODULES = ":show"
        const val ANALYTICS_TAG_BASE_LL = "android:phone:general:dashboard"
    }
}
