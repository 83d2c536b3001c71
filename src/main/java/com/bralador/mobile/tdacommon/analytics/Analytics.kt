package com.bralador.mobile.tdacommon.analytics

import android.content.Context
import com.bralador.mobile.tdacommon.analytics.events.Action
import com.bralador.mobile.tdacommon.analytics.events.Tag
import com.bralador.mobile.tdacommon.analytics.events.ViewState

/**
 * Page, event and tag calls of the older screens, passed on to the Tracker as ViewState, Action
 * and Tag events.
 */
class Analytics private constructor() {

    companion object {
        /** Event type: a page was viewed. */
        const val PAGE_VIEW = 1
        /** Event type: a tag (action) was logged. */
        const val TAG_EVENT = 2

        private val instance = Analytics()

        @JvmStatic
        fun getInstance(): Analytics = instance
    }

    /** Tracks the page for a PAGE_VIEW, the action for any other type. */
    fun track(context: Context?, type: Int, value: String) {
        if (type == PAGE_VIEW) {
            Tracker.track(ViewState(value, VendorType.ALL))
        } else {
            Tracker.track(Action(value, VendorType.ANALYTICS))
        }
    }

    fun trackPage(context: Context?, type: Int, page: String) {
        track(context, type, page)
    }

    /** Tracks the action (or the page, for a PAGE_VIEW) named by tag. */
    fun trackEvent(context: Context?, type: Int, category: String?, tag: String, label: String?) {
        track(context, type, tag)
    }

    /** Sends the value in the given evar. */
    fun trackEvent(evar: Int, value: String) {
        Tracker.track(Tag(evar, value))
    }

    fun logEvent(evar: Int, value: String) {
        trackEvent(evar, value)
    }
}
