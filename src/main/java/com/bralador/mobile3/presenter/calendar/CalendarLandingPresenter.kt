/*
 * Presenter for the calendar landing screen. It picks which watchlist's symbols and which date to
 * query, sends event-count requests through XplatApiImpl, and handles the replies in methods
 * marked with Guava's @Subscribe. State is held in two places: this instance keeps the selected
 * symbols, id, dates and total, while static fields on CalendarEventDelegate keep the shared
 * watchlist id, date and expand flags, and loadData compares the two to spot changes. Each request
 * method returns at once; the matching handler later calls processCounts, which shows or hides
 * each category section. When the selected date has no events, the handler chains into
 * next-quarter requests for the upcoming-events areas.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.base.Strings
import com.google.common.eventbus.Subscribe
import com.bralador.mobile.Base
import com.bralador.mobile.SettingsManager
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarCountForNextQuarterEvent
import com.bralador.mobile.events.CalendarEventCountForAllSymbolsResponseEvent
import com.bralador.mobile.events.CalendarEventCountForDateResponseEvent
import com.bralador.mobile.events.CalendarEventCountResponseEvent
import com.bralador.mobile.events.CalendarPositionForNextQuarterEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.WatchListsLoadedEvent
import com.bralador.mobile.model.CombinedPositions
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.util.Format
import com.bralador.mobile.util.Util
import com.bralador.mobile3.R
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.xplat.core.EventCounts
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

/**
 * Both constructor parameters have defaults taken from the app's globals, so callers can pass
 * their own delegate or settings manager instead.
 */
class CalendarLandingPresenter(val delegate: CalendarEventDelegate = CalendarEventDelegate(), val sm: SettingsManager = Base.getSettingsManager()) : BasePresenter<CalendarLandingContract.View>(), CalendarLandingContract.Presenter<CalendarLandingContract.View> {

    companion object {
        private const val ANALYTICS_TAG_PAGE_LOAD = "android:phone:calendar events landing"
        private const val ANALYTICS_TAG_CALENDAR_LANDING = "android:phone:calendar:landing"
    }

    /**
     * Local copy of the watchlist id. loadData compares it with CalendarEventDelegate.watchlistId
     * to tell whether the watchlist was changed elsewhere since the last load.
     */
    private var selectedWatchlistID: String? = null
    /**
     * Symbol string passed unchanged to every watchlist request. When it is null or empty,
     * loadData reloads the watchlist.
     */
    private var selectedWatchlistSymbols: String? = null
    /**
     * Starts at 0, but a reply with no counts sets it to null, and onWatchListsLoaded sends that
     * null on to the view.
     */
    private var totalCount: Long? = 0
    /**
     * Both dates start at the moment this presenter is built. upcomingEventDate is later moved to
     * whichever date the count panel is showing.
     */
    var selectedDate: Date? = Calendar.getInstance().time
    var upcomingEventDate: Date? = Calendar.getInstance().time
    /**
     * Worked out once from the starting selectedDate. Nothing in this class reassigns it, so
     * loadEventCountsForCalendar keeps asking for this same range even after the date changes.
     */
    var calendarDateRange: Pair<Calendar, Calendar> = CalendarEventDelegate.getStartEndDates(selectedDate)

    /**
     * Data loading starts before the page-view report, so the view is attached before any request
     * is sent.
     */
    override fun attachView(view: Contract.View) {
        super.attachView(view)

        loadData()
        view.reportAnalyticsPageView(ANALYTICS_TAG_PAGE_LOAD)
    }

    /**
     * Does nothing unless the user is logged in and the remote-config flag is on. The watchlist is
     * reloaded only when there are no cached symbols or the shared id has changed. The date is
     * pushed to the view only when the local date is null or differs from the shared one. For
     * example, a shared date of tomorrow against a local date of today leads to setDate.
     */
    fun loadData() {
        if (Base.getAccountManager().isLoggedIn && MyFirebaseRemoteConfig.showCalendarEvents()) {
            delegate.refreshWatchlists()

            if (Strings.isNullOrEmpty(selectedWatchlistSymbols) || selectedWatchlistID != CalendarEventDelegate.watchlistId) {
                setSelectedWatchlist()
                loadEventCountsForCalendar()
            }

            if (selectedDate != null && CalendarEventDelegate.selectedDate!!.compareTo(selectedDate) == 0) {
                // no-op
            } else {
                setDate()
            }
        }
    }

    /**
     * Copies the date the panel last showed into the shared date before navigating. That date is
     * either the selected date that had events or the first upcoming event date.
     */
    override fun navigationClicked(tab: Int, tagSuffix: String) {
        CalendarEventDelegate.selectedDate = upcomingEventDate
        view?.navigationClicked(tab)
        view?.reportAnalyticsLinkClick("android:phone:calendar:landing:$tagSuffix")
    }

    /**
     * The analytics click is reported even when the flag is off. In that case only the progress
     * bar is hidden, so the view does not stay in a loading state.
     */
    override fun watchlistClicked(watchlist: Watchlist) {
        if (MyFirebaseRemoteConfig.showCalendarEvents()) {
            CalendarEventDelegate.watchlistId = watchlist.localId
            // Must run before loadEventCountsForCalendar, because it sets
            // selectedWatchlistSymbols, which the range request reads.
            loadEventCountsForSelectedWatchlist(watchlist)
            loadEventCountsForCalendar()
        } else {
            view?.hideProgressBar()
        }
        view?.reportAnalyticsLinkClick("android:phone:calendar:landing:switch watch list")
    }

    /**
     * The reply arrives in onCalendarEventCountResponse. A watchlist with no symbols skips the
     * request and clears the calendar markers at once.
     */
    override fun loadEventCountsForDateRange(start: Calendar, end: Calendar) {
        if (MyFirebaseRemoteConfig.showCalendarEvents()) {
            if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
                clearCounts()
            } else {
                XplatApiImpl().getEventsCount(selectedWatchlistSymbols, start.time, end.time)
            }
        }
    }

    /**
     * Updates the local and shared dates first, because both requests below read selectedDate. It
     * then asks for the all-symbols total and for this watchlist's count on that date.
     */
    override fun loadEventCountForSelectedDate(selectedDate: Date?) {
        if (MyFirebaseRemoteConfig.showCalendarEvents()) {
            this.selectedDate = selectedDate
            CalendarEventDelegate.selectedDate = selectedDate
            loadEventCountsForAllSymbols()
            loadEventCountForSelectedWatchlistAndDate()
        }
    }

    /**
     * Sets the shared id, the local id and the joined symbols together, so a later loadData finds
     * them equal and does not reload the watchlist.
     */
    override fun loadEventCountsForSelectedWatchlist(watchlist: Watchlist) {
        if (MyFirebaseRemoteConfig.showCalendarEvents()) {
            CalendarEventDelegate.watchlistId = watchlist.localId
            selectedWatchlistID = watchlist.localId
            selectedWatchlistSymbols = delegate.joinWatchlistSymbols(watchlist)
            loadEventCountForSelectedWatchlistAndDate()
        }
    }

    /**
     * The reply is handled in onCalendarEventCountForSelectedDateResponse. With no symbols, the
     * empty state is shown straight away instead.
     */
    private fun loadEventCountForSelectedWatchlistAndDate() {
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            view?.showNoUpcomingEventsView()
        } else {
            XplatApiImpl().getEventsCountForSelectedDate(selectedWatchlistSymbols, selectedDate)
        }
    }

    /**
     * Splits the stored range into its start and end calendars.
     */
    private fun loadEventCountsForCalendar() {
        val (first, second) = calendarDateRange
        loadEventCountsForDateRange(first, second)
    }

    /**
     * The reply goes to onCalendarEventCountForAllSymbolsResponse. This request is not tied to a
     * watchlist.
     */
    private fun loadEventCountsForAllSymbols() {
        XplatApiImpl().getEventsCountForAllSymbols(selectedDate)
    }

    /**
     * Reads the symbols and id from the delegate's current state, then moves the view's watchlist
     * selector to the delegate's position.
     */
    private fun setSelectedWatchlist() {
        selectedWatchlistSymbols = delegate.getWatchlistSymbols()
        selectedWatchlistID = CalendarEventDelegate.watchlistId
        view?.setWatchlist(delegate.getWatchlistPosition())
    }

    /**
     * Copies the shared date into the local field and wraps it in a Calendar for the view.
     */
    private fun setDate() {
        selectedDate = CalendarEventDelegate.selectedDate

        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        view?.setSelectedDate(calendar)
    }

    /**
     * Three categories have sub-rows and expand state (earnings, dividends, ratings). Splits, IPOs
     * and economics show a single total. Conferences are handled on their own.
     */
    private fun processCounts(eventCount: EventCounts) {
        processEarnings(eventCount)
        processDividends(eventCount)
        processRatings(eventCount)
        processSplits(eventCount.splitsTotalCount)
        processIpos(eventCount.iposTotalCount)
        processEconomics(eventCount.economicsTotalCount)
        processConference(eventCount)
    }

    /**
     * Sub-counts and the expand state are applied only when the total is above zero. For example,
     * a total of 0 calls only hideEarningLayout, and the sub-rows keep whatever state they had.
     */
    fun processEarnings(eventCount: EventCounts) {
        processEarningTotalCounts(eventCount.earningsTotalCount)

        if (eventCount.earningsTotalCount > 0) {
            processEarningBeatCounts(eventCount.earningsBeatCount)
            processEarningMissedCounts(eventCount.earningsMissedCount)
            processEarningMetCounts(eventCount.earningsMetCount)
            processEarningUnreportedCounts(eventCount.earningsUnreportedCount)

            if (CalendarEventDelegate.earningsExpandState) {
                view?.expandEarnings()
            } else {
                view?.collapseEarnings()
            }
        }
    }

    /**
     * A count above zero shows the total; zero or below hides the whole earnings section. The
     * sub-count helpers below follow the same rule for their own rows.
     */
    fun processEarningTotalCounts(earningsCount: Long) {
        if (earningsCount > 0) {
            view?.showEarningsCount(earningsCount)
        } else {
            view?.hideEarningLayout()
        }
    }

    fun processEarningBeatCounts(earningsBeatCount: Long) {
        if (earningsBeatCount > 0) {
            view?.showEarningsBeatCount(earningsBeatCount)
        } else {
            view?.hideEarningsBeatCount()
        }
    }

    fun processEarningMissedCounts(earningsMissedCount: Long) {
        if (earningsMissedCount > 0) {
            view?.showEarningsMissedCount(earningsMissedCount)
        } else {
            view?.hideEarningsMissedCount()
        }
    }

    fun processEarningMetCounts(earningsMetCount: Long) {
        if (earningsMetCount > 0) {
            view?.showEarningsMetCount(earningsMetCount)
        } else {
            view?.hideEarningsMetCount()
        }
    }

    fun processEarningUnreportedCounts(earningsUnreportedCount: Long) {
        if (earningsUnreportedCount > 0) {
            view?.showEarningsUnreportedCount(earningsUnreportedCount)
        } else {
            view?.hideEarningsUnreportedCount()
        }
    }

    /**
     * Follows the same pattern as processEarnings: when the total is zero, only the section is
     * hidden and its two sub-rows are left alone.
     */
    fun processDividends(eventCount: EventCounts) {
        processDividendsTotalCounts(eventCount.dividendsTotalCount)

        if (eventCount.dividendsTotalCount > 0) {
            processDividendsGreaterCounts(eventCount.dividendsGtrThreeCount)
            processDividendsLessCounts(eventCount.dividendsLeqThreeCount)

            if (CalendarEventDelegate.dividendExpandState) {
                view?.expandDividends()
            } else {
                view?.collapseDividends()
            }
        }
    }

    fun processDividendsTotalCounts(dividendsCount: Long) {
        if (dividendsCount > 0) {
            view?.showDividendsCount(dividendsCount)
        } else {
            view?.hideDividendLayout()
        }
    }

    fun processDividendsGreaterCounts(dividendsGreaterCount: Long) {
        if (dividendsGreaterCount > 0) {
            view?.showDividendsGreaterCount(dividendsGreaterCount)
        } else {
            view?.hideDividendsGreater()
        }
    }

    fun processDividendsLessCounts(dividendsLessCount: Long) {
        if (dividendsLessCount > 0) {
            view?.showDividendsLessCount(dividendsLessCount)
        } else {
            view?.hideDividendsLess()
        }
    }

    /**
     * Three sub-rows (upgrades, downgrades, initiations) plus the expand state, all skipped when
     * the total is zero.
     */
    fun processRatings(eventCount: EventCounts) {
        processRatingsTotalCounts(eventCount.ratingsTotalCount)

        if (eventCount.ratingsTotalCount > 0) {
            processRatingsUpgradeCount(eventCount.ratingsUpgradesCount)
            processRatingsDowngradeCount(eventCount.ratingsDowngradesCount)
            processRatingsInitiationCount(eventCount.ratingsInitiatedCount)

            if (CalendarEventDelegate.ratingsExpandState) {
                view?.expandRatings()
            } else {
                view?.collapseRatings()
            }
        }
    }

    fun processRatingsTotalCounts(ratingsCount: Long) {
        if (ratingsCount > 0) {
            view?.showRatingsCount(ratingsCount)
        } else {
            view?.hideRatingsLayout()
        }
    }

    fun processRatingsUpgradeCount(upgradeCount: Long) {
        if (upgradeCount > 0) {
            view?.showRatingsUpgradeCount(upgradeCount)
        } else {
            view?.hideRatingsUpgrade()
        }
    }

    fun processRatingsDowngradeCount(downgradeCount: Long) {
        if (downgradeCount > 0) {
            view?.showRatingsDowngradeCount(downgradeCount)
        } else {
            view?.hideRatingsDowngrade()
        }
    }

    fun processRatingsInitiationCount(initiationCount: Long) {
        if (initiationCount > 0) {
            view?.showRatingsInitiationCount(initiationCount)
        } else {
            view?.hideRatingsInitiation()
        }
    }

    /**
     * Splits, IPOs and economics each have only a total, so they show or hide a single layout.
     */
    fun processSplits(eventCount: Long) {
        if (eventCount > 0) {
            view?.showSplitsCount(eventCount)
        } else {
            view?.hideSplitsLayout()
        }
    }

    fun processIpos(eventCount: Long) {
        if (eventCount > 0) {
            view?.showIposCount(eventCount)
        } else {
            view?.hideIposLayout()
        }
    }

    private fun processEconomics(eventCount: Long) {
        if (eventCount > 0) {
            view?.showEconomicsCount(eventCount)
        } else {
            view?.hideEconomicsLayout()
        }
    }

    /**
     * Unlike earnings, dividends and ratings, every conference sub-count and the expand state are
     * applied even when the total is zero.
     */
    private fun processConference(eventCount: EventCounts) {
        processConferenceTotalCount(eventCount.conferencesTotalCount)
        processConferenceAnalystCount(eventCount.conferencesAnalystCount)
        processConferenceBusinessUpdateCount(eventCount.conferencesBusinessCount)
        processConferenceCompanyTravelCount(eventCount.conferencesCompanyTravelCount)
        processConferenceTypeCount(eventCount.conferencesConferencesCount)
        processConferenceForumCount(eventCount.conferencesForumCount)
        processConferenceRAndDCount(eventCount.conferencesRAndDCount)
        processConferenceSeminarCount(eventCount.conferencesSeminarCount)
        processConferenceSummitCount(eventCount.conferencesSummitCount)
        processConferenceTradeShowCount(eventCount.conferencesTradeCount)
        processConferenceWorkshopCount(eventCount.conferencesWorkshopCount)

        // The total is checked here again with the same rule as processConferenceTotalCount, so
        // the section ends up shown or hidden the same way.
        if (eventCount.conferencesTotalCount > 0) {
            view?.showConferenceCount(eventCount.conferencesTotalCount)
        } else {
            view?.hideConferenceLayout()
        }

        // The expand state is applied whatever the total is, so a hidden section can still be set
        // to expanded.
        if (CalendarEventDelegate.conferenceExpandState) {
            view?.expandConference()
        } else {
            view?.collapseConference()
        }
    }

    /**
     * Same rule as the other totals: above zero shows the count, otherwise the whole conference
     * layout is hidden.
     */
    fun processConferenceTotalCount(eventCount: Long) {
        if (eventCount > 0) {
            view?.showConferenceCount(eventCount)
        } else {
            view?.hideConferenceLayout()
        }
    }

    private fun processConferenceAnalystCount(count: Long) {
        if (count > 0) {
            view?.showConferenceAnalystCount(count)
        } else {
            view?.hideConferenceAnalyst()
        }
    }

    private fun processConferenceBusinessUpdateCount(count: Long) {
        if (count > 0) {
            view?.showConferenceBusinessUpdateCount(count)
        } else {
            view?.hideConferenceBusinessUpdate()
        }
    }

    private fun processConferenceCompanyTravelCount(count: Long) {
        if (count > 0) {
            view?.showConferenceCompanyTravelCount(count)
        } else {
            view?.hideConferenceCompanyTravel()
        }
    }

    private fun processConferenceTypeCount(count: Long) {
        if (count > 0) {
            view?.showConferenceTypeCount(count)
        } else {
            view?.hideConferenceType()
        }
    }

    private fun processConferenceForumCount(count: Long) {
        if (count > 0) {
            view?.showConferenceForumCount(count)
        } else {
            view?.hideConferenceForum()
        }
    }

    private fun processConferenceRAndDCount(count: Long) {
        if (count > 0) {
            view?.showConferenceRAndDCount(count)
        } else {
            view?.hideConferenceRAndD()
        }
    }

    private fun processConferenceSeminarCount(count: Long) {
        if (count > 0) {
            view?.showConferenceSeminarCount(count)
        } else {
            view?.hideConferenceSeminar()
        }
    }

    private fun processConferenceSummitCount(count: Long) {
        if (count > 0) {
            view?.showConferenceSummitCount(count)
        } else {
            view?.hideConferenceSummit()
        }
    }

    private fun processConferenceTradeShowCount(count: Long) {
        if (count > 0) {
            view?.showConferenceTradeShowCount(count)
        } else {
            view?.hideConferenceTradeShow()
        }
    }

    private fun processConferenceWorkshopCount(count: Long) {
        if (count > 0) {
            view?.showConferenceWorkshopCount(count)
        } else {
            view?.hideConferenceWorkshop()
        }
    }

    /**
     * Flips the shared flag, updates the view to match, and then saves the new value so later
     * loads of the screen use it. The dividend, ratings and conference toggles below work the same
     * way with their own preference keys.
     */
    override fun expandCollapseEarnings() {
        if (CalendarEventDelegate.earningsExpandState) {
            CalendarEventDelegate.earningsExpandState = false
            view?.collapseEarnings()
        } else {
            CalendarEventDelegate.earningsExpandState = true
            view?.expandEarnings()
        }

        sm.putBooleanSetting(R.string.pref_earnings_state, CalendarEventDelegate.earningsExpandState, false)
    }

    override fun expandCollapseDividend() {
        if (CalendarEventDelegate.dividendExpandState) {
            CalendarEventDelegate.dividendExpandState = false
            view?.collapseDividends()
        } else {
            CalendarEventDelegate.dividendExpandState = true
            view?.expandDividends()
        }

        sm.putBooleanSetting(R.string.pref_dividends_state, CalendarEventDelegate.dividendExpandState, false)
    }

    override fun expandCollapseRatings() {
        if (CalendarEventDelegate.ratingsExpandState) {
            CalendarEventDelegate.ratingsExpandState = false
            view?.collapseRatings()
        } else {
            CalendarEventDelegate.ratingsExpandState = true
            view?.expandRatings()
        }

        sm.putBooleanSetting(R.string.pref_ratings_state, CalendarEventDelegate.ratingsExpandState, false)
    }

    override fun expandCollapseConference() {
        if (CalendarEventDelegate.conferenceExpandState) {
            CalendarEventDelegate.conferenceExpandState = false
            view?.collapseConference()
        } else {
            CalendarEventDelegate.conferenceExpandState = true
            view?.expandConference()
        }

        sm.putBooleanSetting(R.string.pref_conference_state, CalendarEventDelegate.conferenceExpandState, false)
    }

    /**
     * Reads the delegate's current symbols instead of selectedWatchlistSymbols. The reply is
     * handled in onCalendarCountForNextQuarterResponse.
     */
    fun loadCountsForNextQuarter() {
        if (delegate.watchlistHaveNoSymbols(delegate.getWatchlistSymbols())) {
            view?.showNoUpcomingEventsView()
        } else {
            XplatApiImpl().getEventsCountForNextQuarter(CalendarEventDelegate.watchlistId, delegate.getWatchlistSymbols())
        }
    }

    /**
     * A position watchlist uses its own symbols. Any other watchlist is swapped for every combined
     * position under the id "Combined", so this area always reflects positions.
     */
    fun loadPositionCountsForNextQuarter() {
        var watchlistId = CalendarEventDelegate.watchlistId
        val watchListSymbols: String?

        if (delegate.isPositionWatchlist()) {
            watchListSymbols = delegate.getWatchlistSymbols()
        } else {
            var stringToUpdate = ""
            // Builds the list with a trailing separator. For example, positions AAA and BBB give
            // "AAA,BBB,". With no positions the string stays empty, and the area is hidden below.
            for (position in CombinedPositions().combinedApismPositions) {
                stringToUpdate = stringToUpdate + position.symbol + ","
            }

            watchListSymbols = stringToUpdate
            watchlistId = "Combined"
        }

        if (Strings.isNullOrEmpty(watchListSymbols)) {
            view?.hideUpcomingPositionsEventsView()
        } else {
            // The reply is handled in onPositionsCountForNextQuarterResponse.
            XplatApiImpl().getPositionsEventsCountForNextQuarter(watchlistId, watchListSymbols)
        }
    }

    /**
     * After the watchlists reload, the view gets fresh watchlist data and the last known
     * all-symbols total again, which may be null.
     */
    @Subscribe
    fun onWatchListsLoaded(event: WatchListsLoadedEvent) {
        delegate.refreshWatchlists()
        view?.refreshWatchlistData()
        view?.updateEventCountForAllSymbols(totalCount)
    }

    @Subscribe
    fun onCalendarEventCountResponse(event: CalendarEventCountResponseEvent) {
        val countResponse = event.response
        // A null reply or a reply with an error is ignored, so the calendar keeps its earlier
        // markers.
        if (countResponse != null && countResponse.error == null) {
            // A null counts list is treated as empty when there is no error. Only dates
            // with at least one event are passed on to be marked.
            val eventsWithDates = countResponse.counts.orEmpty()
                    .filter { it.totalCount > 0L }
                    .map { count -> count.eventDate }

            view?.updateEventCountsOnCalendar(eventsWithDates)
        }
    }

    @Subscribe
    fun onCalendarEventCountForAllSymbolsResponse(event: CalendarEventCountForAllSymbolsResponseEvent) {
        val countResponse = event.response
        // As above, a reply with an error leaves totalCount and the view unchanged.
        if (countResponse != null && countResponse.error == null) {
            val counts = countResponse.counts
            // Only the first entry's total is kept. A null or empty counts list leaves totalCount null, and
            // that null is also what onWatchListsLoaded re-sends.
            totalCount = counts?.firstOrNull()?.totalCount
            view?.updateEventCountForAllSymbols(totalCount)
        }
    }

    /**
     * Both upcoming areas are hidden first, so results from an earlier next-quarter lookup do not
     * stay on screen.
     */
    @Subscribe
    fun onCalendarEventCountForSelectedDateResponse(event: CalendarEventCountForDateResponseEvent) {
        view?.hideUpcomingEvents()
        view?.hideUpcomingPositionsEventsView()

        val eventCountResponse = event.response
        view?.hideProgressBar()

        if (eventCountResponse.error == null) {
            // Compares each entry with selectedDate as it is when the reply arrives, using
            // Util.isSameDate.
            val matchingCount = eventCountResponse.counts?.firstOrNull { Util.isSameDate(it.eventDate, selectedDate) }

            if (matchingCount != null) {
                view?.showCountLayout()

                processCounts(matchingCount)
                // Storing this date means navigationClicked passes the date whose counts are on
                // screen.
                upcomingEventDate = selectedDate
            } else {
                // When the day has no events, a normal watchlist looks ahead a quarter, while a
                // position watchlist shows the no-events text. In both cases the position
                // lookahead below is then requested.
                if (!delegate.isPositionWatchlist()) {
                    loadCountsForNextQuarter()
                } else {
                    view?.showNoEventsText()
                }

                loadPositionCountsForNextQuarter()
            }
        }
    }

    /**
     * Only the first entry is used. Its date becomes upcomingEventDate and its counts fill the
     * panel. An error or an empty list shows the no-upcoming-events view.
     */
    @Subscribe
    fun onCalendarCountForNextQuarterResponse(event: CalendarCountForNextQuarterEvent) {
        val eventCountForNextQuarter = event.response
        if (eventCountForNextQuarter.error == null) {
            val counts = eventCountForNextQuarter.counts

            if (counts != null && counts.isNotEmpty()) {
                val count = counts[0]
                upcomingEventDate = count.eventDate
                view?.showUpcomingEvents(Format.formatShortDate(count.eventDate))
                processCounts(count)
            } else {
                view?.showNoUpcomingEventsView()
            }

        } else {
            view?.showNoUpcomingEventsView()
        }
    }

    /**
     * Shows at most three entries. Each label is the formatted date followed by the total in
     * brackets, for example a date followed by "(5)".
     */
    @Subscribe
    fun onPositionsCountForNextQuarterResponse(event: CalendarPositionForNextQuarterEvent) {
        val positionsEventCountForNextQuarter = event.response
        if (positionsEventCountForNextQuarter.error == null) {
            val counts = positionsEventCountForNextQuarter.counts

            if (counts != null && counts.isNotEmpty()) {
                var counter = 0
                // LinkedHashMap keeps the reply's order. A repeated date overwrites the earlier
                // entry but still adds to counter, so fewer than three rows can appear.
                val eventCountList = LinkedHashMap<Date, String>()
                for (count in counts) {
                    eventCountList[count.eventDate] = Format.DF_OPTION_SHORT.format(count.eventDate) + " (" + count.totalCount + ")"
                    counter++
                    if (counter == 3) {
                        break
                    }
                }

                view?.showUpcomingPositionEvents(eventCountList)
            } else {
                view?.hideUpcomingPositionsEventsView()
            }

        } else {
            view?.hideUpcomingPositionsEventsView()
        }
    }

    /**
     * Runs the base login handling first, then loadData, whose login check now passes.
     */
    @Subscribe
    override fun onLogin(event: LoginEvent) {
        super.onLogin(event)

        loadData()
    }

    /**
     * An empty list leaves no dates marked on the calendar.
     */
    private fun clearCounts() {
        view?.updateEventCountsOnCalendar(mutableListOf())
    }
}
