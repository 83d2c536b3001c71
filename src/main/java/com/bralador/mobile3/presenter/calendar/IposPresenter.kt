/*
 * Runs the IPO tab of the calendar screen. It fires IPO list and event-count requests through
 * XplatApiImpl, and takes their results from Guava EventBus events in the @Subscribe handlers,
 * which push data to the attached view. The selected watchlist and date are kept locally and
 * mirrored in the static fields of CalendarEventDelegate, which other code can also set.
 * attachView re-reads those shared fields, so a re-attached view shows the latest shared
 * selection. The date is set before any request because the requests use it.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarEventCountForAllSymbolsResponseEvent
import com.bralador.mobile.events.CalendarEventCountResponseEvent
import com.bralador.mobile.events.CalendarIposResponseEvent
import com.bralador.mobile.events.WatchListsLoadedEvent
import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.xplat.core.EventCountResponse
import com.bralador.xplat.core.IposSortFields
import com.bralador.xplat.core.SortOrder

import java.util.Calendar
import java.util.Date

class IposPresenter (val delegate: CalendarEventDelegate = CalendarEventDelegate()) : BasePresenter<IposContract.View>(), IposContract.Presenter<IposContract.View> {


    /**
     * Symbols of the selected watchlist, joined into one string by the delegate; when the delegate
     * reports it has no symbols, the requests are skipped and the view is cleared.
     */
    private var selectedWatchlistSymbols: String? = null
    private var selectedWatchlistID: String? = null
    /**
     * Today until attachView replaces it with CalendarEventDelegate.selectedDate.
     */
    private var selectedDate: Date? = Calendar.getInstance().time
    /**
     * Last total from the all-symbols count response, replayed to the view when watchlists reload.
     */
    private var totalCount: Long? = 0

    override fun attachView(view: Contract.View) {
        super.attachView(view)

        this.view?.updateColumns()

        this.view?.showProgressBar()

        delegate.refreshWatchlists()

        // Resyncs on first attach or when the shared watchlist id differs from the one cached
        // here.
        if(selectedWatchlistSymbols == null || selectedWatchlistID != CalendarEventDelegate.watchlistId){
            setSelectedWatchlist()
        }

        // setDate must come first, because loadEventCounts and loadIposData both read
        // selectedDate.
        setDate()
        loadEventCounts()
        loadIposData()
        view.reportAnalyticsPageView("android:phone:calendar:eventsipos")
    }

    /**
     * An empty watchlist clears the date markers instead of sending a request.
     */
    override fun loadEventCountsForDate(start: Calendar, end: Calendar) {
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            clearCounts()
        } else {
            XplatApiImpl().getEventsCount(selectedWatchlistSymbols, start.time, end.time)
        }
    }

    /**
     * A date change refreshes the all-symbols total and the IPO list, but not the per-date markers
     * over the range.
     */
    override fun loadIposDataForSelectedDate(selectedDate: Date?) {
        this.selectedDate = selectedDate
        CalendarEventDelegate.selectedDate = selectedDate
        loadEventCountsForAllSymbols()
        loadIposData()
    }

    override fun loadIposDataForSelectedWatchlist(watchlist: Watchlist) {

        val localId = watchlist.localId
        // Both the shared id and the local id are set, so the next attachView sees them equal and
        // keeps this watchlist.
        CalendarEventDelegate.watchlistId = localId
        selectedWatchlistID = watchlist.localId
        selectedWatchlistSymbols = delegate.joinWatchlistSymbols(watchlist)
        loadEventCounts()
        loadIposData()
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:switch watch list")

    }

    private fun loadIposData(){
        if(delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)){
            view?.clearIposData()
        } else {
            // The same date is both start and end, so only one day is fetched, sorted largest
            // offering first.
            XplatApiImpl().getIposData(selectedWatchlistSymbols, selectedDate, selectedDate, IposSortFields.AMT_OFFERING_SIZE, SortOrder.DESC)
        }
    }
    private fun loadEventCounts(){
        // The delegate derives the range around selectedDate for which day markers are requested.
        val (start, end) = CalendarEventDelegate.getStartEndDates(selectedDate)
        loadEventCountsForDate(start, end)
    }

    private fun loadEventCountsForAllSymbols(){
        XplatApiImpl().getEventsCountForAllSymbols(selectedDate)
    }

    private fun setDate() {
        selectedDate = CalendarEventDelegate.selectedDate
        val instance = Calendar.getInstance()
        instance.time = selectedDate
        view?.setSelectedDate(instance)
    }

    private fun setSelectedWatchlist() {
        selectedWatchlistSymbols = delegate.getWatchlistSymbols()
        selectedWatchlistID = CalendarEventDelegate.watchlistId
        view?.setWatchlist(delegate.getWatchlistPosition())
    }

    /**
     * The cached totalCount is shown again; if no count response has arrived yet, it is the
     * initial 0.
     */
    @Subscribe
    fun refreshWatchlists(event: WatchListsLoadedEvent) {
        delegate.refreshWatchlists()
        view?.refreshWatchlist()
        view?.updateEventCountForWatchlist(totalCount)
    }

    @Subscribe
    fun onCalendarEventCountResponse(event: CalendarEventCountResponseEvent){
        val response: EventCountResponse? = event.response
        if (response != null) {
            if(response.error == null){
                // Only days with at least one IPO get a marker; counts of 3, 0 and 1 on three days
                // mark the first and third. A null list marks none.
                val eventDateList = response.counts.orEmpty().filter { it.iposTotalCount > 0 }.map { it.eventDate }
                view?.updateEventCounts(eventDateList)
            }
        }
    }

    @Subscribe
    fun onCalendarIposResponse(event: CalendarIposResponseEvent){
        // A null response is ignored, and a response with an error clears the list.
        val iposResponse = event.response
        if (iposResponse != null) {
            if(iposResponse.error  == null){
                view?.setIposData(iposResponse.ipos!!.items)
            } else {
                view?.clearIposData()
            }
        }

    }

    @Subscribe
    fun onCalendarEventCountForAllSymbolsResponse(event: CalendarEventCountForAllSymbolsResponseEvent){
        val response: EventCountResponse? = event.response
        if (response != null) {
            if(response.error == null){
                // Only the first count entry is used as the total; if counts is null or empty the total
                // becomes null.
                val count = response.counts?.firstOrNull()
                totalCount = count?.iposTotalCount
                view?.updateEventCountForWatchlist(totalCount)
            }
        }
    }

    private fun clearCounts() {
        // An empty list removes all day markers.
        view?.updateEventCounts(ArrayList<Date>())
    }
}
