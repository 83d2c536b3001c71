/*
 * Defines how the calendar counts screen is split between a presenter and its view. The view
 * forwards user actions to the presenter, and the presenter answers through the view's show and
 * hide callbacks. Most event categories have a matching pair: a show method that takes the count
 * and a hide method for the layout.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.Contract

import java.util.Date
import java.util.LinkedHashMap

interface CalendarEventCountsContract : Contract {
    companion object {
        /**
         * Equal to the three upcoming position dates that the presenter puts into the map for
         * expandPositionsUpcomingEvents.
         */
        const val POSITIONS_COUNT = 3
    }

    /**
     * Actions the view forwards. CalendarEventCountPresenter implements them by using the
     * watchlist id held in CalendarEventDelegate.
     */
    interface Presenter : Contract.Presenter<Contract.View> {
        fun loadData()
        fun watchlistClicked(watchlist: Watchlist)
        fun navigationClicked(tab: Int, tagSuffix: String)
        fun todaysNavigationClicked(tab: Int)
        /**
         * Requests today's counts for the current watchlist, or shows the upcoming sections when
         * it has no symbols.
         */
        fun loadEventCounts()
    }

    interface View : Contract.View {
        fun showCountLayout()
        fun showProgressBar()
        fun hideProgressBar()
        fun hideNoEventText()
        fun refreshWatchlistData()
        fun updateSymbolCount(totalCount: Long)
        fun navigationClicked(tab: Int)
        fun todaysNavigationClicked()
        fun hideConferenceLayout()
        fun hideEconomicsLayout()
        fun hideIposLayout()
        fun hideDividendLayout()
        fun hideEarningLayout()
        fun hideRatingsLayout()
        fun hideSplitsLayout()
        fun showConferenceCount(conferenceCount: Long)
        fun showEconomicsCount(economicsCount: Long)
        fun showIposCount(iposCount: Long)
        fun showDividendsCount(dividendsCount: Long)
        fun showEarningsCount(earningsCount: Long)
        fun showRatingsCount(ratingsCount: Long)
        fun showSplitsCount(splitsCount: Long)
        fun showUpcomingEventView()
        fun hideUpcomingEvent()
        fun showNoUpcomingEventsView()
        fun showPositionsUpcomingEventView()
        fun hideUpcomingPositionEvent()
        /**
         * Receives the earliest upcoming date, already formatted with Format.formatShortDate.
         */
        fun expandUpcomingEvents(earliestUpcomingEventDate: String)
        /**
         * Keys are dates in response order. Each value is a label made of the date and its total,
         * and the presenter sends at most three entries.
         */
        fun expandPositionsUpcomingEvents(minNumberCounts: LinkedHashMap<Date, String>)
        fun showNoUpcomingPositionsEventsView()
        fun showNoEventText()
    }
}
