/*
 * Drives the earnings calendar screen by firing requests through XplatApiImpl and handling their
 * replies in the @Subscribe methods, which push results to the view. Selected date, watchlist and
 * condition are mirrored into CalendarEventDelegate's shared fields, so attachView can restore
 * them after the view is rebuilt. No request returns data directly; each handler applies its reply
 * to whatever view is attached when the event arrives. The date-count handler also filters the
 * reply against the current selectedDate.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarEarningsResponseEvent
import com.bralador.mobile.events.CalendarEventCountForAllSymbolsResponseEvent
import com.bralador.mobile.events.CalendarEventCountForDateResponseEvent
import com.bralador.mobile.events.CalendarEventCountResponseEvent
import com.bralador.mobile.events.WatchListsLoadedEvent
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile.util.Util
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.calendar.ConditionModel
import com.bralador.xplat.core.EarningsConditions
import com.bralador.xplat.core.EarningsSortFields
import com.bralador.xplat.core.EventCounts
import com.bralador.xplat.core.SortOrder
import java.util.Calendar
import java.util.Date

/**
 * The delegate is a constructor parameter with a default, so a different CalendarEventDelegate can
 * be passed in.
 */
open class CalendarEarningsPresenter(val delegate: CalendarEventDelegate = CalendarEventDelegate()) : BasePresenter<CalendarEarningsContract.View>(), CalendarEarningsContract.Presenter<CalendarEarningsContract.View> {

    /**
     * Starts at the current time but attachView replaces it with
     * CalendarEventDelegate.selectedDate before any request uses it.
     */
    private var selectedDate = Calendar.getInstance().time
    private var selectedWatchlistID : String? = null
    /**
     * Stays null until a watchlist is chosen; attachView reloads it while null or when the shared
     * watchlistId no longer matches selectedWatchlistID.
     */
    private var selectedWatchlistSymbols : String? = null
    /**
     * Cached so refreshWatchlists can resend it after the view rebuilds its watchlist; becomes
     * null when a reply carries no counts.
     */
    private var totalCount : Long? = 0L

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.updateColumns()
        this.view?.showProgressBar()
        // Watchlists are refreshed before setSelectedWatchlist reads symbols and position from the
        // delegate, and setDate runs before the loads because they read selectedDate.
        delegate.refreshWatchlists()

        if (selectedWatchlistSymbols == null || selectedWatchlistID != CalendarEventDelegate.watchlistId) {
            setSelectedWatchlist()
        }
        setDate()

        loadEventCounts()
        loadEarningsData()
        view.reportAnalyticsPageView("android:phone:calendar:eventsearnings")

    }

    override fun loadEventCountsForDateRange(start: Calendar, end: Calendar) {
        // An empty watchlist clears the marked dates without a request; otherwise the dates arrive
        // in onCalendarEventCountResponse.
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            clearCounts()
        } else {
            XplatApiImpl().getEventsCount(selectedWatchlistSymbols, start.time, end.time)
        }
    }

    /**
     * Changing the date reloads the all-symbols total, the per-condition counts and the rows, but
     * not the date-range marks.
     */
    override fun loadEarningsDataForSelectedDate(selectedDate: Date) {
        this.selectedDate = selectedDate
        CalendarEventDelegate.selectedDate = selectedDate
        loadEventCountsForAllSymbols()
        loadEventCountForSelectedWatchlistAndDate()
        loadEarningsData()
    }

    override fun loadEarningDataForSelectedCondition(condition: String) {
        // The condition lives only in the delegate; loadEarningsData reads it back, and the
        // analytics tag lowercases it, e.g. "Beat" gives "...earnings:beat".
        CalendarEventDelegate.earningCondition = condition
        loadEarningsData()
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:earnings:" + condition.lowercase())
    }

    override fun loadEarningDataForSelectedWatchlist(watchlist: Watchlist) {
        // A watchlist switch reloads the range marks, the per-condition counts and the rows, but
        // not the all-symbols total.
        CalendarEventDelegate.watchlistId = watchlist.localId
        selectedWatchlistID = watchlist.localId
        selectedWatchlistSymbols = delegate.joinWatchlistSymbols(watchlist)
        loadEventCounts()
        loadEventCountForSelectedWatchlistAndDate()
        loadEarningsData()
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:switch watch list")
    }

    private fun loadEarningsData() {
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            view?.clearEarningsData()
        } else {
            // Start and end are both selectedDate, so one day is requested, sorted by market cap
            // descending; the reply is handled by onCalendarEarningsResponse.
            XplatApiImpl().getEarningsData(
                    selectedWatchlistSymbols,
                    selectedDate,
                    selectedDate,
                    EarningsSortFields.MARKET_CAP,
                    getConditionToEnum(CalendarEventDelegate.earningCondition),
                    SortOrder.DESC)
        }
    }

    private fun loadEventCounts() {
        // getStartEndDates derives the pair of Calendars that bound the count request from
        // selectedDate.
        val dateTime = CalendarEventDelegate.getStartEndDates(selectedDate)
        loadEventCountsForDateRange(dateTime.first, dateTime.second)
    }

    private fun loadEventCountsForAllSymbols() {
        // No watchlist symbols are passed; the reply's total feeds updateEventCountForWatchlist.
        XplatApiImpl().getEventsCountForAllSymbols(selectedDate)
    }

    private fun loadEventCountForSelectedWatchlistAndDate() {
        // The reply is matched to the day by onCalendarEventCountForSelectedDateResponse using
        // selectedDate as it is when the event arrives.
        XplatApiImpl().getEventsCountForSelectedDate(selectedWatchlistSymbols, selectedDate)
    }

    private fun setDate() {
        // Reading the shared date restores the day picked before the view was last attached.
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
    fun onCalendarEventCountResponse(event: CalendarEventCountResponseEvent) {
        // Error replies are ignored, leaving the previous marks; e.g. counts of 3 on one day and 0
        // on the next mark only the first.
        if (event.response != null && event.response.error == null) {
            val filteredDates = event.response.counts.orEmpty().filter { it.earningsTotalCount > 0 }.map { it.eventDate }
            view?.updateEventCounts(filteredDates)
        }
    }

    @Subscribe
    fun onCalendarEarningsResponse(event: CalendarEarningsResponseEvent) {
        if (event.response != null) {
            if (event.response.error == null) {
                // When error is null, earnings is assumed non-null; a null value throws here.
                view?.setEarningsData(event.response.earnings!!.items)
            } else {
                view?.clearEarningsData()
            }
        }
    }

    @Subscribe
    fun onCalendarEventCountForAllSymbolsResponse(event: CalendarEventCountForAllSymbolsResponseEvent) {
        if(event.response != null && event.response.error == null) {
            // Uses only the first count entry; an empty or missing list yields null, which is
            // still sent to the view.
            totalCount = event.response.counts?.firstOrNull()?.earningsTotalCount
            view?.updateEventCountForWatchlist(totalCount)
        }
    }

    @Subscribe
    fun onCalendarEventCountForSelectedDateResponse(event: CalendarEventCountForDateResponseEvent) {
        if(event.response != null) {
            if(event.response.error == null) {
                // A reply for a day other than the current selection finds no match and falls back
                // to the plain labels.
                val eventCounts = event.response.counts?.firstOrNull { Util.isSameDate(it.eventDate, selectedDate) }
                if (eventCounts != null) {
                    view?.setConditionCount(createConditionCountList(eventCounts))
                } else {
                    view?.setConditionCount(CalendarEarningsContract.Companion.earning_conditions)
                }
            } else {
                view?.setConditionCount(CalendarEarningsContract.Companion.earning_conditions)
            }
        }
    }

    @Subscribe
    fun refreshWatchlists(event : WatchListsLoadedEvent) {
        delegate.refreshWatchlists()
        view?.refreshWatchlist()
        view?.updateEventCountForWatchlist(totalCount)
    }

    private fun clearCounts() {
        view?.updateEventCounts(ArrayList())
    }

    /**
     * The "Missed" label maps to EarningsConditions.MISS, and any unrecognised string falls back
     * to ALL.
     */
    private fun getConditionToEnum(condition: String) : EarningsConditions {
        when(condition) {
            CalendarEarningsContract.Companion.MET -> {
                return EarningsConditions.MET
            }
            CalendarEarningsContract.Companion.MISSED -> {
                return EarningsConditions.MISS
            }
            CalendarEarningsContract.Companion.BEAT -> {
                return EarningsConditions.BEAT
            }
            CalendarEarningsContract.Companion.ALL -> {
                return EarningsConditions.ALL
            }
            CalendarEarningsContract.Companion.UNREPORTED -> {
                return EarningsConditions.UNREPORTED
            }
            else -> return EarningsConditions.ALL
        }
    }

    // Builds the condition list with each condition's event count appended to its label
    private fun createConditionCountList(counts: EventCounts) : ArrayList<ConditionModel> {
        val newList = ArrayList<ConditionModel>()
        // Entries are added in order, so each index equals the list's current size; e.g. with a
        // beat count of 4, the Beat entry's second field becomes "Beat (4)".
        CalendarEarningsContract.Companion.earning_conditions.forEachIndexed { index, model ->
            val text = model.displayText
            when (model.value) {
                CalendarEarningsContract.Companion.ALL -> newList.add(index, ConditionModel(text, text + " (" + counts.earningsTotalCount + ")"))
                CalendarEarningsContract.Companion.BEAT -> newList.add(index, ConditionModel(text, text + " (" + counts.earningsBeatCount + ")"))
                CalendarEarningsContract.Companion.MISSED -> newList.add(index, ConditionModel(text, text + " (" + counts.earningsMissedCount + ")"))
                CalendarEarningsContract.Companion.MET -> newList.add(index, ConditionModel(text, text + " (" + counts.earningsMetCount + ")"))
                CalendarEarningsContract.Companion.UNREPORTED -> newList.add(index, ConditionModel(text, text + " (" + counts.earningsUnreportedCount + ")"))
            }
        }
        return newList
    }
}
