/*
 * Drives the calendar's splits tab. It works out the selected watchlist symbols and day, sends
 * splits and event-count requests through XplatApiImpl, and fills the view later from the response
 * events in the @Subscribe handlers. The selected date and watchlist id are also written to
 * CalendarEventDelegate's shared fields, so a view attached again picks up the earlier choice.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarEventCountForAllSymbolsResponseEvent
import com.bralador.mobile.events.CalendarEventCountResponseEvent
import com.bralador.mobile.events.CalendarSplitsResponseEvent
import com.bralador.mobile.events.WatchListsLoadedEvent
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.xplat.core.SortOrder
import com.bralador.xplat.core.SplitsSortFields
import java.util.Calendar
import java.util.Date

class SplitsPresenter(val delegate:CalendarEventDelegate = CalendarEventDelegate()) : BasePresenter<SplitsContract.View>(), SplitsContract.Presenter<SplitsContract.View> {
    private var selectedDate: Date? = Calendar.getInstance().time
    private var selectedWatchlistSymbols: String? = null
    private var selectedWatchlistID: String? = null
    /**
     * Last all-symbols splits total, kept so refreshWatchlists can show it again; null when that
     * response had no counts.
     */
    private var totalCount: Long? = 0

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.updateColumns()
        this.view?.showProgressBar()
        delegate.refreshWatchlists()

        // Reselects when nothing is loaded yet or the shared watchlist id changed since this
        // presenter last read it.
        if (selectedWatchlistSymbols == null || selectedWatchlistID != CalendarEventDelegate.watchlistId) {
            setSelectedWatchlist()
        }

        // Runs before the loads so they use the shared selected date instead of the time this
        // presenter was created.
        setDate()
        loadEventCounts()
        loadSplitsData()
        view.reportAnalyticsPageView("android:phone:calendar:eventssplits")
    }

    override fun loadEventCountsForDate(start: Calendar, end: Calendar) {
        // With no symbols the marked dates are cleared and no request is sent; otherwise the reply
        // arrives as CalendarEventCountResponseEvent.
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            clearCounts()
        } else {
            XplatApiImpl().getEventsCount(selectedWatchlistSymbols, start.time, end.time)
        }
    }

    override fun loadSplitsDataForSelectedDate(selectedDate: Date?) {
        this.selectedDate = selectedDate
        // Also written to the shared field, so the next attachView restores this day.
        CalendarEventDelegate.selectedDate = selectedDate
        // Fetches the total for the single day, which ends up in totalCount.
        loadEventCountsForAllSymbols()
        loadSplitsData()
    }

    override fun loadSplitsDataForSelectedWatchlist(watchlist: Watchlist) {
        // Setting both ids keeps the check in attachView from reselecting on the next attach.
        CalendarEventDelegate.watchlistId = watchlist.localId
        selectedWatchlistID = watchlist.localId
        selectedWatchlistSymbols = delegate.joinWatchlistSymbols(watchlist)

        loadEventCounts()
        loadSplitsData()
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:switch watch list")
    }

    private fun loadSplitsData() {
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            view?.clearSplitsData()
        } else {
            // Start and end are both selectedDate, so only one day's splits are requested, largest
            // market cap first.
            XplatApiImpl()
                    .getSplitsData(selectedWatchlistSymbols, selectedDate, selectedDate, SplitsSortFields.MARKET_CAP,
                            SortOrder.DESC)
        }
    }

    private fun loadEventCounts() {
        val (first, second) = CalendarEventDelegate.getStartEndDates(selectedDate)
        loadEventCountsForDate(first, second)
    }

    private fun loadEventCountsForAllSymbols() {
        XplatApiImpl().getEventsCountForAllSymbols(selectedDate)
    }

    private fun setDate() {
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
        delegate.refreshWatchlists()
        view?.refreshWatchlist()
        // Shows the cached total again without a new request.
        view?.updateEventCountForWatchlist(totalCount)
    }

    /**
     * Marks the dates that have at least one split.
     */
    @Subscribe
    fun onCalendarEventCountResponse(event: CalendarEventCountResponseEvent) {
        val response = event.response
        if (response != null && response.error == null) {
            // Null counts give an empty date list, and an error reply is ignored, so the earlier
            // marks stay. Example: totals 0 and 3 on two dates mark only the second.
            val counts = response.counts?.filter { it.splitsTotalCount > 0 };
            val eventDates = counts.orEmpty().map { it.eventDate };
            view?.updateEventCounts(eventDates);
        }
    }

    @Subscribe
    fun onCalendarRatingsResponse(event: CalendarSplitsResponseEvent) {
        val response = event.response
        if (response != null) {
            if (response.error == null) {
                // A null response leaves the view unchanged.
                view?.setSplitsData(response.splits!!.items);
            } else {
                view?.clearSplitsData();
            }
        }
    }

    @Subscribe
    fun onCalendarEventCountForAllSymbolsResponse(event: CalendarEventCountForAllSymbolsResponseEvent) {
        val response = event.response
        if (response != null && response.error == null) {
            // Only the first entry is read; empty or null counts make the total null.
            totalCount = response.counts?.firstOrNull()?.splitsTotalCount;
            view?.updateEventCountForWatchlist(totalCount);
        }
    }

    private fun clearCounts() {
        view?.updateEventCounts(ArrayList())
    }
}
