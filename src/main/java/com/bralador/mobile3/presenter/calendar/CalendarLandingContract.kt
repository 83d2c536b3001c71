/*
 * Defines the calendar landing screen's view and presenter pair. The presenter takes taps, dates,
 * date ranges and watchlists, and answers by calling the view's show, hide, expand and collapse
 * methods. Each event category (earnings, dividends, conferences, ratings, IPOs, splits,
 * economics) has a total count method. Most categories also have show and hide pairs for each
 * subtype, so a presenter either shows a count or hides its row. The two string constants label
 * dividend subtypes split at three percent.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.Contract
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

interface CalendarLandingContract : Contract {

    /**
     * Every method here returns nothing, so the view holds no result that the presenter reads
     * back; all data flows one way, from presenter to view.
     */
    interface View : Contract.View {
        fun navigationClicked(tab: Int)
        fun setWatchlist(index: Int)
        fun showCountLayout()
        /**
         * The count is nullable, so implementations must cope with a missing total for all
         * symbols.
         */
        fun updateEventCountForAllSymbols(count: Long?)
        fun showUpcomingEvents(date: String)
        /**
         * Keys are dates and values are the text shown for them. A LinkedHashMap keeps insertion
         * order, and the upcoming position adapter takes this same map type and lists its rows in
         * that order.
         */
        fun showUpcomingPositionEvents(map: LinkedHashMap<Date, String>)
        fun hideUpcomingEvents()
        fun hideUpcomingPositionsEventsView()
        fun refreshWatchlistData()
        fun updateEventCountsOnCalendar(eventDateList: List<Date>)
        fun setSelectedDate(selectedDate: Calendar)
        fun showNoUpcomingEventsView()
        fun showEarningsCount(count: Long)
        fun showEarningsBeatCount(count: Long)
        fun showEarningsUnreportedCount(count: Long)
        fun hideEarningsUnreportedCount()
        fun hideEarningsBeatCount()
        fun showEarningsMissedCount(count: Long)
        fun hideEarningsMissedCount()
        fun showEarningsMetCount(count: Long)
        fun hideEarningsMetCount()
        fun hideEarningLayout()
        fun showDividendsCount(count: Long)
        fun showDividendsGreaterCount(count: Long)
        fun showDividendsLessCount(count: Long)
        fun showNoEventsText()
        // conference
        fun showConferenceCount(count: Long)
        fun showConferenceTypeCount(count: Long)
        fun showConferenceWorkshopCount(count: Long)
        fun showConferenceForumCount(count: Long)
        fun showConferenceSummitCount(count: Long)
        fun showConferenceAnalystCount(count: Long)
        fun showConferenceBusinessUpdateCount(count: Long)
        fun showConferenceSeminarCount(count: Long)
        fun showConferenceRAndDCount(count: Long)
        fun showConferenceTradeShowCount(count: Long)
        fun showConferenceCompanyTravelCount(count: Long)
        fun hideConferenceAnalyst()
        fun hideConferenceBusinessUpdate()
        fun hideConferenceSeminar()
        fun hideConferenceRAndD()
        fun hideConferenceTradeShow()
        fun hideConferenceCompanyTravel()
        fun hideConferenceSummit()
        fun hideConferenceWorkshop()
        fun hideConferenceForum()
        fun hideConferenceType()
        fun hideConferenceLayout()
        fun hideDividendLayout()
        fun hideDividendsLess()
        fun hideDividendsGreater()
        fun hideRatingsUpgrade()
        fun hideRatingsDowngrade()
        fun hideRatingsInitiation()
        fun showRatingsCount(count: Long)
        fun hideRatingsLayout()
        fun showRatingsUpgradeCount(count: Long)
        fun showRatingsDowngradeCount(count: Long)
        fun showRatingsInitiationCount(count: Long)
        fun hideProgressBar()
        fun showProgressBar()
        fun expandRatings()
        fun collapseRatings()
        fun expandDividends()
        fun collapseDividends()
        fun expandEarnings()
        fun collapseEarnings()
        fun expandConference()
        fun showIposCount(count: Long)
        fun collapseConference()
        fun showSplitsCount(count: Long)
        fun showEconomicsCount(count: Long)
        fun hideIposLayout()
        fun hideSplitsLayout()
        fun hideEconomicsLayout()
    }

    interface Presenter<V : Contract.View> : Contract.Presenter<Contract.View> {
        fun navigationClicked(tab: Int, tagSuffix: String)
        fun watchlistClicked(watchlist: Watchlist)
        /**
         * A null date is allowed, so implementations must decide what an absent selection loads.
         */
        fun loadEventCountForSelectedDate(selectedDate: Date?)
        fun loadEventCountsForDateRange(start: Calendar, end: Calendar)
        fun loadEventCountsForSelectedWatchlist(watchlist: Watchlist)
        /**
         * Each expandCollapse method takes no argument, so the presenter itself must track whether
         * its section is open and pick the view's matching expand or collapse call.
         */
        fun expandCollapseRatings()
        fun expandCollapseDividend()
        fun expandCollapseEarnings()
        fun expandCollapseConference()
    }
    /**
     * Label text for the two dividend subtypes, split at three percent, with the equal case on the
     * lower side.
     */
    companion object {
        const val GREATER_THAN_3_PERCENT = "Greater than 3%"
        const val LESS_OR_EQUAL_3_PERCENT = "Less than or equal to 3%"
    }
}
