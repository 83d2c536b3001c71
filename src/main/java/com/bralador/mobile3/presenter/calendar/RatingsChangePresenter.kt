/*
 * Drives the ratings-change calendar screen. It holds the chosen watchlist's joined symbols and
 * the chosen date, sends requests through XplatApiImpl, and gets the replies back as event-bus
 * @Subscribe handlers that push results to the view. The date, watchlist id and ratings condition
 * are also stored in static fields of CalendarEventDelegate, so a view that attaches again gets
 * back the last choices. attachView must run first, because it syncs the watchlist and date that
 * every later load reads.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarEventCountForAllSymbolsResponseEvent
import com.bralador.mobile.events.CalendarEventCountForDateResponseEvent
import com.bralador.mobile.events.CalendarEventCountResponseEvent
import com.bralador.mobile.events.CalendarRatingsResponseEvent
import com.bralador.mobile.events.WatchListsLoadedEvent
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile.util.Util
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.calendar.ConditionModel
import com.bralador.xplat.core.EventCounts
import com.bralador.xplat.core.RatingsConditions
import com.bralador.xplat.core.RatingsSortFields
import com.bralador.xplat.core.SortOrder
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The delegate defaults to a new CalendarEventDelegate and is used for watchlist refresh, symbol
 * joining and the empty-watchlist check.
 */
class RatingsChangePresenter(val delegate: CalendarEventDelegate = CalendarEventDelegate()) :
    BasePresenter<RatingsChangeContract.View>(), RatingsChangeContract.Presenter<RatingsChangeContract.View> {

    /**
     * Null until a watchlist is resolved; attachView treats null as a reason to resync from the
     * delegate.
     */
    private var selectedWatchlistSymbols: String? = null
    /**
     * Compared with CalendarEventDelegate.watchlistId to detect a watchlist switch made while this
     * presenter was not in sync.
     */
    private var selectedWatchlistID: String? = null

    /**
     * Starts as the current time, but attachView replaces it through setDate with the shared
     * CalendarEventDelegate.selectedDate.
     */
    private var selectedDate: Date? = Calendar.getInstance().time
    /**
     * Cached all-symbols ratings total; it is sent to the view again when watchlists reload, and
     * becomes null if a reply has no counts.
     */
    private var totalCount: Long? = 0L

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.updateColumns()
        this.view?.showProgressBar()
        // Refreshing before setSelectedWatchlist lets the symbols and position come from current
        // watchlists.
        delegate.refreshWatchlists() // refresh all watchlist first

        // Resync when nothing has been resolved yet, or when the shared watchlist id differs from
        // the one this presenter last used.
        if (selectedWatchlistSymbols == null || selectedWatchlistID != CalendarEventDelegate.watchlistId)
            setSelectedWatchlist() // only if needed

        // Must run before the loads below, since both read selectedDate.
        setDate()
        loadEventCounts()
        loadRatingsData()
        view.reportAnalyticsPageView("android:phone:calendar:eventsratings")
    }

    /**
     * loads counts between the given start and end dates
     */
    override fun loadEventCountsForDate(start: Calendar, end: Calendar) {
        // With no symbols, clear the date markers locally instead of sending a request; otherwise
        // the reply arrives in onCalendarEventCountResponse.
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) clearCounts()
        else XplatApiImpl()
            .getEventsCount(
                selectedWatchlistSymbols,
                start.time,
                end.time
            )
    }

    /**
     * loads ratings data as well as counts for all symbols
     * and counts for selected watchlist and date
     */
    override fun loadRatingsDataForSelectedDate(selectedDate: Date?) {
        // Stored both here and in the shared delegate, so a later attachView restores this date.
        this.selectedDate = selectedDate
        CalendarEventDelegate.selectedDate = selectedDate // Update selected date

        // These three requests are independent, and their replies may arrive in any order.
        loadEventCountsForAllSymbols()
        loadEventCountForSelectedWatchlistAndDate()
        loadRatingsData()
    }

    /*
     * loads ratings data, event counts for the selected watchlist
     * and counts for selected watchlist and date
     */
    override fun loadRatingsDataForSelectedWatchlist(watchlist: Watchlist) {
        // Setting the shared id and the local id to the same value keeps the next attachView from
        // resyncing.
        CalendarEventDelegate.watchlistId = watchlist.localId  // Update watchlist
        selectedWatchlistID = watchlist.localId
        selectedWatchlistSymbols = delegate.joinWatchlistSymbols(watchlist)

        loadEventCounts()
        loadEventCountForSelectedWatchlistAndDate()
        loadRatingsData()

        view?.reportAnalyticsLinkClick("android:phone:calendar:events:switch watch list")
    }

    /**
     * loads ratings data for selected Condition
     */
    override fun loadRatingsDataForSelectedCondition(condition: String) {
        // Kept only in the shared delegate; loadRatingsData reads it back through
        // getConditionToEnum.
        CalendarEventDelegate.ratingsCondition = condition

        loadRatingsData()
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:ratings:${condition.lowercase(Locale.getDefault())}")
    }

    /**
     * loads ratings data for selected watchlist and date
     */
    private fun loadRatingsData() {
        // The same date is passed as start and end, so one day is requested, sorted by market cap
        // in descending order.
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) view?.clearRatingsData()
        else XplatApiImpl().getRatingsData(
            selectedWatchlistSymbols,
            selectedDate,
            selectedDate,
            RatingsSortFields.MARKET_CAP,
            getConditionToEnum(CalendarEventDelegate.ratingsCondition),
            SortOrder.DESC
        )
    }

    /**
     * loads ratings counts for selected watchlist
     */
    private fun loadEventCounts() {
        // The range comes from CalendarEventDelegate.getStartEndDates around the selected date.
        val (start, end) = CalendarEventDelegate.getStartEndDates(selectedDate)
        loadEventCountsForDate(start, end)
    }

    /**
     * loads ratings counts for all symbols
     */
    private fun loadEventCountsForAllSymbols() {
        // Not limited to the watchlist; the reply sets totalCount.
        XplatApiImpl().getEventsCountForAllSymbols(selectedDate)
    }

    /**
     * loads ratings counts for selected watchlist
     */
    private fun loadEventCountForSelectedWatchlistAndDate() {
        XplatApiImpl().getEventsCountForSelectedDate(
            selectedWatchlistSymbols, selectedDate
        )
    }

    /**
     * restores the remembered date preference
     */
    private fun setDate() {
        // Reads the shared date so the screen reopens on the last chosen day.
        selectedDate = CalendarEventDelegate.selectedDate
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        view?.setSelectedDate(calendar)
    }

    private fun setSelectedWatchlist() {
        selectedWatchlistSymbols = delegate.getWatchlistSymbols()
        selectedWatchlistID = CalendarEventDelegate.watchlistId
        view?.setWatchlist(delegate.getWatchlistPosition())
    }

    @Subscribe
    fun refreshWatchlists(event: WatchListsLoadedEvent) {
        // After watchlists reload, the cached totalCount is sent again so the count stays shown
        // next to the rebuilt list.
        delegate.refreshWatchlists()
        view?.refreshWatchlist()
        view?.updateEventCountForWatchlist(totalCount)
    }

    @Subscribe
    fun onCalendarEventCountResponse(event: CalendarEventCountResponseEvent) {
        // Error replies are ignored, leaving the current markers in place. Only dates with a
        // positive ratings total become markers: totals of 2, 0 and 5 mark two dates.
        event.response?.takeIf { it.error == null }?.run {
            view?.updateEventCounts(
                counts.orEmpty().filter { it.ratingsTotalCount > 0L }.map { it.eventDate }
            )
        }
    }

    @Subscribe
    fun onCalendarRatingsResponse(event: CalendarRatingsResponseEvent) {
        event.response?.run {
            // On success, calendarRatings is asserted non-null; an error clears the table.
            if (error == null) view?.setRatingsData(calendarRatings!!.items)
            else view?.clearRatingsData()
        }
    }

    @Subscribe
    fun onCalendarEventCountForAllSymbolsResponse(event: CalendarEventCountForAllSymbolsResponseEvent) {
        event.response?.takeIf { it.error == null }?.run {
            // Only the first count entry is used, and null or empty counts leave totalCount null.
            totalCount = counts?.firstOrNull()?.ratingsTotalCount
            view?.updateEventCountForWatchlist(totalCount)
        }
    }

    @Subscribe
    fun onCalendarEventCountForSelectedDateResponse(event: CalendarEventCountForDateResponseEvent) {
        event.response?.run {
            // Looks for the entry on the same day as the current selectedDate. If none matches, or
            // the reply is an error, the plain condition list without counts is shown.
            if (error == null) counts
                ?.firstOrNull { Util.isSameDate(it.eventDate, selectedDate) }
                ?.run { view?.setConditionCount(createConditionCountList(this)) }
                ?: view?.setConditionCount(RatingsChangeContract.ratings_conditions)
            else view?.setConditionCount(RatingsChangeContract.ratings_conditions)
        }
    }

    private fun clearCounts() {
        view?.updateEventCounts(arrayListOf())
    }

    /**
     * Unknown strings fall back to ALL, the same as "All".
     */
    private fun getConditionToEnum(condition: String): RatingsConditions =
        when (condition) {
            "Initiation of Coverage" -> RatingsConditions.INITIATED
            "Downgrades" -> RatingsConditions.DOWNGRADED
            "Upgrades" -> RatingsConditions.UPGRADED
            "All" -> RatingsConditions.ALL
            else -> RatingsConditions.ALL
        }

    /**
     * builds the condition list with the matching count appended to each display text
     */
    private fun createConditionCountList(eventCounts: EventCounts): ArrayList<ConditionModel> {
        // Each condition is matched on its value and labelled with its displayText plus the
        // matching count: displayText "X" with a count of 4 gives "X (4)".
        val list = ArrayList<ConditionModel>()

        RatingsChangeContract.ratings_conditions.forEachIndexed { position, model ->
            when (model.value) {
                "All" -> list.add(position, ConditionModel(model.displayText, "${model.displayText} (${eventCounts.ratingsTotalCount})"))
                "Upgrades" -> list.add(position, ConditionModel(model.displayText, "${model.displayText} (${eventCounts.ratingsUpgradesCount})"))
                "Downgrades" -> list.add(position, ConditionModel(model.displayText, "${model.displayText} (${eventCounts.ratingsDowngradesCount})"))
                "Initiation of Coverage" -> list.add(position, ConditionModel(model.displayText, "${model.displayText} (${eventCounts.ratingsInitiatedCount})"))
            }
        }
        // The list keeps the order of ratings_conditions.
        return list
    }
}
