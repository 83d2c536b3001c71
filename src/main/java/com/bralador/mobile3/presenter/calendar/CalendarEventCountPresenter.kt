/*
 * Drives a calendar summary screen that shows today's event counts per category for the selected
 * watchlist, and upcoming counts when today has none. Request methods on XplatApiImpl return
 * nothing here; the counts are consumed in the @Subscribe handlers, which receive response events
 * and push results to the view. State is shared through CalendarEventDelegate's companion fields
 * (watchlistId, selectedDate, the expanded flags), plus this presenter's selectedDate and
 * totalCount. A load runs only when the user is logged in and the remote-config flag allows it. It
 * first gives watchlistId a default, and only then are the count requests sent.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.base.Strings
import com.google.common.eventbus.Subscribe
import com.bralador.mobile.AccountManager
import com.bralador.mobile.Base
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarCountForNextQuarterEvent
import com.bralador.mobile.events.CalendarPositionForNextQuarterEvent
import com.bralador.mobile.events.LoginEvent
import com.bralador.mobile.events.TodaysCalendarCountEvent
import com.bralador.mobile.events.TodaysCalendarCountForAllSymbolsEvent
import com.bralador.mobile.events.WatchListsLoadedEvent
import com.bralador.mobile.model.CombinedPositions
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile.remoteConfig.MyFirebaseRemoteConfig
import com.bralador.mobile.util.Format
import com.bralador.mobile.util.Util
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.xplat.core.EventCounts

import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap

class CalendarEventCountPresenter @JvmOverloads constructor(val delegate: CalendarEventDelegate = CalendarEventDelegate()) : BasePresenter<CalendarEventCountsContract.View>(), CalendarEventCountsContract.Presenter {
    /**
     * Reset to now by loadEventCounts and todaysNavigationClicked, set to the earliest upcoming
     * date by the next-quarter response, and copied into CalendarEventDelegate.selectedDate on
     * navigation.
     */
    var selectedDate = Calendar.getInstance().time

    /**
     * Nullable because the handlers store the totalCount of the entry matching today, and there
     * may be none; while null, updateSymbolCount is skipped. onWatchListsLoaded pushes the last
     * stored value again.
     */
    var totalCount: Long? = 0L

    companion object {
        private const val ANALYTICS_TAG_CALENDAR_OVERVIEW = "android:phone:calendar:overview"
    }

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        loadData()
        delegate.refreshWatchlists()
    }

    /**
     * Needs delegate.watchlistArray to hold at least one watchlist, since get(0) is used both for
     * the default id and for the comparison.
     */
    override fun loadData() {
        val accountManager: AccountManager = Base.getAccountManager()
        if (accountManager.isLoggedIn && MyFirebaseRemoteConfig.showCalendarEvents()) {
            // An empty id means nothing was chosen yet, so the first watchlist becomes the
            // selection.
            if (CalendarEventDelegate.watchlistId.isEmpty()) {
                CalendarEventDelegate.watchlistId = delegate.watchlistArray.get(0).localId
            }
            loadEventCounts()
            // The all-symbols total is requested only when the selection is not the first
            // watchlist. When it is the first, onTodaysCalendarEventCountResponse sets totalCount
            // from that watchlist's own counts.
            if (CalendarEventDelegate.watchlistId != delegate.watchlistArray.get(0).localId) {
                loadEventCountsForAllSymbols()
            }
        }
    }

    @Subscribe
    override fun onLogin(event: LoginEvent) {
        super.onLogin(event)
        loadData()
    }

    /**
     * Only the watchlist's own counts are reloaded here; totalCount keeps its earlier value.
     */
    override fun watchlistClicked(watchlist: Watchlist) {
        CalendarEventDelegate.watchlistId = watchlist.localId
        loadEventCounts()
        view?.reportAnalyticsLinkClick(ANALYTICS_TAG_CALENDAR_OVERVIEW + ":" + "switch watch list")
    }

    override fun navigationClicked(tab: Int, tagSuffix: String) {
        // Stored in the shared delegate field before the view switches tabs, so the next screen
        // can read the date chosen here.
        CalendarEventDelegate.selectedDate = selectedDate
        view?.navigationClicked(tab)
        view?.reportAnalyticsLinkClick(ANALYTICS_TAG_CALENDAR_OVERVIEW + ":" + tagSuffix)
    }

    override fun todaysNavigationClicked(tab: Int) {
        selectedDate = Calendar.getInstance().time
        CalendarEventDelegate.selectedDate = selectedDate
        view?.todaysNavigationClicked()
    }

    /**
     * When the flag is off, no request is made and the progress bar is only hidden. A watchlist
     * with no symbols skips the request and shows the upcoming sections directly.
     */
    override fun loadEventCounts() {
        if (MyFirebaseRemoteConfig.showCalendarEvents()) {
            selectedDate = Calendar.getInstance().time

            if (delegate.watchlistHaveNoSymbols(delegate.getWatchlistSymbols())) {
                view?.hideProgressBar()
                showHideUpcomingEventView()
                view?.showPositionsUpcomingEventView()
                if (CalendarEventDelegate.isUpcomingPositionEventsExpanded) {
                    view?.showNoUpcomingPositionsEventsView()
                }
            } else {
                XplatApiImpl().getTodaysEventsCount(CalendarEventDelegate.watchlistId, delegate.getWatchlistSymbols())
            }
        } else {
            view?.hideProgressBar()
        }
    }

    private fun loadEventCountsForAllSymbols() {
        XplatApiImpl().getTodaysEventsCountForAllSymbols(delegate.watchlistArray.get(0).localId)
    }

    /**
     * A position watchlist hides the general upcoming section. Any other watchlist shows it and,
     * if that section is expanded, requests next-quarter counts.
     */
    fun showHideUpcomingEventView() {
        if (delegate.isPositionWatchlist()) {
            view?.hideUpcomingEvent()
        } else {
            view?.showUpcomingEventView()
            if (CalendarEventDelegate.isUpcomingEventsExpanded) {
                loadCountsForNextQuarter()
            }
        }
    }

    /**
     * A count of zero or less hides the category layout, and a positive count shows it. The six
     * handlers below follow the same rule for their own category.
     */
    fun handleEarningsCount(earningsCount: Long) {
        if (earningsCount > 0)
            view?.showEarningsCount(earningsCount)
        else
            view?.hideEarningLayout()
    }

    fun handleDividendsCount(dividendsCount: Long) {
        if (dividendsCount > 0)
            view?.showDividendsCount(dividendsCount)
        else
            view?.hideDividendLayout()
    }

    fun handleRatingsCount(ratingsCount: Long) {
        if (ratingsCount > 0)
            view?.showRatingsCount(ratingsCount)
        else
            view?.hideRatingsLayout()
    }

    fun handleSplitsCount(splitsCount: Long) {
        if (splitsCount > 0)
            view?.showSplitsCount(splitsCount)
        else
            view?.hideSplitsLayout()
    }

    fun handleIposCount(iposCount: Long) {
        if (iposCount > 0)
            view?.showIposCount(iposCount)
        else
            view?.hideIposLayout()
    }

    fun handleEconomicsCount(economicsCount: Long) {
        if (economicsCount > 0)
            view?.showEconomicsCount(economicsCount)
        else
            view?.hideEconomicsLayout()
    }

    fun handleConferenceCount(conferenceCount: Long) {
        if (conferenceCount > 0)
            view?.showConferenceCount(conferenceCount)
        else
            view?.hideConferenceLayout()
    }

    /**
     * After the delegate refreshes its watchlists, the view redraws them and gets the last known
     * total again.
     */
    @Subscribe
    fun onWatchListsLoaded(event: WatchListsLoadedEvent) {
        delegate.refreshWatchlists()
        view?.refreshWatchlistData()
        totalCount?.let { view?.updateSymbolCount(it) }
    }

    @Subscribe
    fun onTodaysCalendarCountForAllSymbolsResponse(event: TodaysCalendarCountForAllSymbolsEvent) {
        // A null response or one with an error is ignored. If no entry has today's date,
        // totalCount becomes null and the symbol count is left as it was.
        event.response?.let { response ->
            if (response.error == null) {
                totalCount = response.counts?.find { eventCounts ->
                    Util.isSameDate(eventCounts.eventDate, Calendar.getInstance().time)
                }?.totalCount
                totalCount?.let { view?.updateSymbolCount(it) }
            }
        }

    }

    @Subscribe
    fun onTodaysCalendarEventCountResponse(event: TodaysCalendarCountEvent) {
        event.response.let { response ->
            if (response.error == null) {
                // The count layout is shown before the categories are filled in, even when no
                // entry for today is found.
                view?.showCountLayout()
                val eventCounts = response.getCounts()?.find { eventCounts ->
                    Util.isSameDate(eventCounts.eventDate, Calendar.getInstance().time)
                }

                processTodaysCalendarCount(eventCounts)
                // Position 0 is the case in which loadData sends no all-symbols request, so this
                // response supplies the total instead.
                if (delegate.getWatchlistPosition() == 0) {
                    totalCount = eventCounts?.totalCount
                    totalCount?.let { view?.updateSymbolCount(it) }
                }
            }
        }
    }

    /**
     * With an entry for today, the category counts are filled and all upcoming and no-event views
     * are hidden. Without one, the upcoming sections are shown, and positions' next-quarter counts
     * are requested if that section is expanded.
     */
    fun processTodaysCalendarCount(eventCounts: EventCounts?) {
        if (eventCounts != null) {
            processCounts(eventCounts)
            view?.hideUpcomingEvent()
            view?.hideUpcomingPositionEvent()
            view?.hideNoEventText()
        } else {
            showHideUpcomingEventView()
            view?.showPositionsUpcomingEventView()
            if (CalendarEventDelegate.isUpcomingPositionEventsExpanded) {
                loadPositionCountsForNextQuarter()
            }
        }
    }

    /**
     * Shared by today's response and the next-quarter response, so both fill the same category
     * layouts.
     */
    private fun processCounts(eventCounts: EventCounts) {
        handleEarningsCount(eventCounts.earningsTotalCount)
        handleDividendsCount(eventCounts.dividendsTotalCount)
        handleRatingsCount(eventCounts.ratingsTotalCount)
        handleIposCount(eventCounts.iposTotalCount)
        handleSplitsCount(eventCounts.splitsTotalCount)
        handleEconomicsCount(eventCounts.economicsTotalCount)
        handleConferenceCount(eventCounts.conferencesTotalCount)
    }

    /**
     * With no symbols, the empty view is shown and no request is sent.
     */
    fun loadCountsForNextQuarter() {
        if (delegate.watchlistHaveNoSymbols(delegate.getWatchlistSymbols())) {
            view?.showNoUpcomingEventsView()
        } else {
            XplatApiImpl().getEventsCountForNextQuarter(CalendarEventDelegate.watchlistId, delegate.getWatchlistSymbols())
        }
    }

    /**
     * A position watchlist sends its own symbols and id. Otherwise every combined position's
     * symbol is joined with a trailing comma, for example "X,Y," for two positions, and the id
     * becomes "Combined".
     */
    fun loadPositionCountsForNextQuarter() {
        var watchListId = CalendarEventDelegate.watchlistId
        var watchlistSymbols: String? = ""
        if (delegate.isPositionWatchlist()) {
            watchlistSymbols = delegate.getWatchlistSymbols()
        } else {
            val combineApisms = CombinedPositions().combinedApismPositions
            for (combineApism in combineApisms) {
                watchlistSymbols += combineApism.getSymbol() + ","
            }
            watchListId = "Combined"
        }
        // Catches both a null result from getWatchlistSymbols and an empty combined list.
        if (Strings.isNullOrEmpty(watchlistSymbols)) {
            view?.showNoUpcomingPositionsEventsView()
        } else {
            XplatApiImpl().getPositionsEventsCountForNextQuarter(watchListId, watchlistSymbols)
        }
    }

    @Subscribe
    fun onCalendarCountForNextQuarterResponse(event: CalendarCountForNextQuarterEvent) {
        // Only the first entry is used, taken as the earliest upcoming date. selectedDate moves to
        // it, so a later navigation opens that day.
        event.response.let { response ->
            if (response.error == null) {
                val counts: List<EventCounts>? = response.counts
                if (counts != null && !counts.isEmpty()) {
                    val eventCounts = counts.get(0)
                    selectedDate = eventCounts.eventDate
                    view?.expandUpcomingEvents(Format.formatShortDate(eventCounts.eventDate))
                    processCounts(eventCounts)
                } else {
                    view?.showNoUpcomingEventsView()
                }
            } else {
                view?.showNoUpcomingEventsView()
            }
        }
    }

    @Subscribe
    fun onPositionsCountForNextQuarterResponse(event: CalendarPositionForNextQuarterEvent) {
        event.response.let { response ->
            if (response.error == null) {
                val counts: List<EventCounts>? = response.counts
                if (counts != null && !counts.isEmpty()) {
                    // The counter i limits the loop. A repeated date overwrites its map entry but
                    // still counts toward the limit, so the map can end up with fewer than three
                    // keys.
                    var i = 0
                    val minNumberCounts = LinkedHashMap<Date, String>()
                    // Only the first three upcoming dates are shown
                    for (index in counts.indices) {
                        val eventCounts = counts.get(index)
                        // Each label reads as the short date followed by the total in parentheses.
                        // The LinkedHashMap keeps the dates in the order of the response.
                        minNumberCounts.put(eventCounts.eventDate, Format.DF_OPTION_SHORT.format(eventCounts.eventDate) + " (" + eventCounts.totalCount + ")")
                        i++
                        if (i == 3) {
                            break
                        }
                    }
                    view?.expandPositionsUpcomingEvents(minNumberCounts)
                } else {
                    view?.showNoUpcomingPositionsEventsView()
                }
            } else {
                view?.showNoUpcomingPositionsEventsView()
            }
        }
    }
}
