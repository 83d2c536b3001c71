package com.bralador.mobile3.presenter.calendar

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarDividendsResponseEvent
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
import com.bralador.mobile3.presenter.calendar.CalendarDividendsContract.Companion.ALL
import com.bralador.mobile3.presenter.calendar.CalendarDividendsContract.Companion.GREATER_3_PERCENT
import com.bralador.mobile3.presenter.calendar.CalendarDividendsContract.Companion.LESS_OR_EQUAL_3_PERCENT
import com.bralador.mobile3.presenter.calendar.CalendarDividendsContract.Companion.dividend_conditions
import com.bralador.xplat.core.DividendSortFields
import com.bralador.xplat.core.DividendsConditions
import com.bralador.xplat.core.EventCounts
import com.bralador.xplat.core.SortOrder
import java.util.Calendar
import java.util.Date

/**
 * @param delegate is the delegate object use by all the views of the calendar
 */
open class CalendarDividendsPresenter(
    val delegate: CalendarEventDelegate = CalendarEventDelegate()) :
    BasePresenter<CalendarDividendsContract.View>(), CalendarDividendsContract.Presenter<CalendarDividendsContract.View> {
    private var selectedWatchlistID: String? = null
    private var selectedWatchlistSymbols: String? = null
    private var selectedDate: Date? = Calendar.getInstance().time
    /**
     * This caches the last all-symbols dividends count so refreshWatchlists can push it again
     * after the watchlists reload.
     */
    private var totalCount: Long? = 0

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.updateColumns()
        this.view?.showProgressBar()
        delegate.refreshWatchlists()
        // CalendarEventDelegate.watchlistId is shared by the calendar views. The selection is
        // restored when nothing is cached yet or another view has switched the watchlist since
        // this presenter last stored it.
        if (selectedWatchlistSymbols == null ||
            selectedWatchlistID != CalendarEventDelegate.watchlistId) {
            setSelectedWatchlist()
        }
        // This must run before the loads below, because they all read selectedDate.
        setDate()
        loadEventCounts()
        loadDividendsData()
        view.reportAnalyticsPageView("android:phone:calendar:eventsdividends")
    }

    /**
     * Function to launch an event count response for a date range
     * @param start is the start date
     * @param end is the end date
     */
    override fun loadEventCountsForDateRange(start: Calendar, end: Calendar) {
        // With no symbols no request is made, and the date marks are cleared instead.
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            clearCounts()
        } else {
            // The return value is not read. Results are handled by the @Subscribe methods below.
            XplatApiImpl().getEventsCount(selectedWatchlistSymbols, start.time, end.time)
        }
    }

    /**
     * Function that triggers a load of the event counts and dividends data for the selected date
     * @param selectedDate is the date of the data set to load
     */
    override fun loadDividendsDataForSelectedDate(selectedDate: Date?) {
        // Both the local and the shared date are updated, so setDate on the next attachView
        // restores this date.
        this.selectedDate = selectedDate
        CalendarEventDelegate.selectedDate = selectedDate
        // A date change reloads the all-symbols count, the per-condition counts and the dividend
        // list. The date-range marks are not reloaded here.
        loadEventCountsForAllSymbols()
        loadEventCountForSelectedWatchlistAndDate()
        loadDividendsData()
    }

    /**
     * Function to load new dividends data associated with a specific watchlist
     * @param watchlist is the watchlist to load dividends data from
     */
    override fun loadDividendsDataForSelectedWatchlist(watchlist: Watchlist) {
        val watchlistId = watchlist.localId
        // Storing the id in the shared delegate keeps attachView from resetting this choice on
        // reattach.
        CalendarEventDelegate.watchlistId = watchlistId
        selectedWatchlistID = watchlist.localId
        selectedWatchlistSymbols = delegate.joinWatchlistSymbols(watchlist)
        // The marks for the date range depend on the symbols, so they are reloaded. The
        // all-symbols count does not depend on the watchlist.
        loadEventCounts()
        loadEventCountForSelectedWatchlistAndDate()
        loadDividendsData()
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:switch watch list")
    }

    /**
     * Function that stores the selected condition and reloads the dividends data of the selected watchlist
     * @param condition is the category selected: ALL, GREATER THAN 3%, LESS THAN EQUAL TO 3%
     */
    override fun loadDividendsDataForSelectedCondition(condition: String) {
        // A string other than the contract constants falls back to DividendsConditions.ALL when
        // queried. The analytics label is lowercased, for example "...dividends:dividend yield >
        // 3%".
        CalendarEventDelegate.dividendsCondition = condition
        loadDividendsData()
        view?.reportAnalyticsLinkClick("android:phone:calendar:events:dividends:" +
            condition.lowercase())
    }

    ////////////////////////////////////////////////////////////////////////
    //private helper method
    /**
     * Function used to load a dividends watchlist data
     */
    private fun loadDividendsData() {
        if (delegate.watchlistHaveNoSymbols(selectedWatchlistSymbols)) {
            view?.clearDividendsData()
        } else {
            // Start and end are both selectedDate, so one day is requested, sorted by market cap
            // in descending order.
            XplatApiImpl().getDividendsData(selectedWatchlistSymbols, selectedDate, selectedDate,
                DividendSortFields.MARKET_CAP, getConditionToEnum(CalendarEventDelegate.dividendsCondition), SortOrder.DESC)
        }
    }

    /**
     * Function used to load the event counts associated with the events in certain dates around the selected date
     */
    private fun loadEventCounts() {
        val datePair = CalendarEventDelegate.getStartEndDates(selectedDate)
        loadEventCountsForDateRange(datePair.first,  datePair.second)
    }

    /**
     * Function used to load the events count
     */
    private fun loadEventCountsForAllSymbols() {
        XplatApiImpl().getEventsCountForAllSymbols(selectedDate)
    }

    /**
     * Function used to load the event counts associated with the type of event in a watchlist on a specific date
     */
    private fun loadEventCountForSelectedWatchlistAndDate() {
        XplatApiImpl().getEventsCountForSelectedDate(selectedWatchlistSymbols, selectedDate)
    }

    /**
     * Function to set the selected date to the last user selected date as a Calendar
     */
    private fun setDate() {
        // This restores the date shared by the calendar views and also sets the view's selected
        // Calendar to it.
        selectedDate = CalendarEventDelegate.selectedDate
        val c = Calendar.getInstance()
        c.time = selectedDate
        view?.setSelectedDate(c)
    }

    /**
     * Function to set the last selected watchlist
     */
    private fun setSelectedWatchlist() {
        selectedWatchlistSymbols = delegate.getWatchlistSymbols()
        selectedWatchlistID = CalendarEventDelegate.watchlistId
        view?.setWatchlist(delegate.getWatchlistPosition())
    }

    /**
     * Function triggered by the event bus to set calendar data for a watchlist
     */
    @Subscribe
    fun refreshWatchlists(watchListLoadEvent: WatchListsLoadedEvent) {
        // The view rebuilds its watchlist display, so the cached total is sent again.
        delegate.refreshWatchlists()
        view?.refreshWatchlist()
        view?.updateEventCountForWatchlist(totalCount)
    }

    /**
     * Function to display the dates that have dividends events
     * *@param calendarEventCountResponseEvent is the event
     */
    @Subscribe
    fun onCalendarEventCountResponse(calendarEventCountResponseEvent: CalendarEventCountResponseEvent) {
        val response = calendarEventCountResponseEvent.response
        if (response != null && response.error == null) {
            // Only dates with at least one dividend are marked, and dates with a zero count are
            // dropped.
            val counts = response.counts?.filter { eventCount -> eventCount.dividendsTotalCount > 0 }
            val eventDateList = counts.orEmpty().map { eventCount -> eventCount.eventDate }
            view?.updateEventCounts(eventDateList)
        }
    }

    /**
     * Function to display the dividends data of the response
     * *@param calendarDividendsResponseEvent is the event
     */
    @Subscribe
    fun onCalendarDividendsResponse(calendarDividendsResponseEvent: CalendarDividendsResponseEvent) {
        val response = calendarDividendsResponseEvent.response
        // A null response leaves the view unchanged, while an error response clears the list.
        if (response != null) {
            if (response.error == null) {
                view?.setDividendsData(response.dividends!!.items)
            } else {
                view?.clearDividendsData()
            }
        }
    }

    /**
     * Function to load the count of an event
     * *@param calendarEventCountForAllSymbolsResponseEvent is the event
     */
    @Subscribe
    fun onCalendarEventCountForAllSymbolsResponse(calendarEventCountForAllSymbolsResponseEvent: CalendarEventCountForAllSymbolsResponseEvent) {
        val response = calendarEventCountForAllSymbolsResponseEvent.response
        if (response != null && response.error == null) {
            val counts = response.counts
            // The request covers only selectedDate, so the first entry is taken as its count. A
            // null or empty count list sets totalCount to null.
            totalCount = counts?.firstOrNull()?.dividendsTotalCount
            view?.updateEventCountForWatchlist(totalCount)
        }
    }

    /**
     * Function to load the count of an event
     * *@param calendarEventCountForDateResponseEvent is the event
     */
    @Subscribe
    fun onCalendarEventCountForSelectedDateResponse(calendarEventCountForDateResponseEvent: CalendarEventCountForDateResponseEvent) {
        val response = calendarEventCountForDateResponseEvent.response
        if (response != null) {
            if (response.error == null) {
                // The response may hold several dates. Only the entry on the same calendar day as
                // selectedDate is used, and otherwise the plain labels without counts are shown.
                val eventCounts = response.counts?.firstOrNull { eventCount -> Util.isSameDate(eventCount.eventDate, selectedDate) }
                if (eventCounts != null) {
                    view?.setConditionCount(createConditionCountList(eventCounts))
                } else {
                    view?.setConditionCount(dividend_conditions)
                }
            } else {
                view?.setConditionCount(dividend_conditions)
            }
        }
    }

    /**
     * Function to clear counts
     */
    private fun clearCounts() {
        view?.updateEventCounts(ArrayList())
    }

    /**
     * Function to parse the condition and give it a dividends conditions enum
     * @param selectedCondition is the condition
     * @return dividends conditions enum associated to the condition
     */
    private fun getConditionToEnum(selectedCondition: String) : DividendsConditions {
        val selection: DividendsConditions
        // Unrecognised strings map to ALL.
        when (selectedCondition) {
            ALL -> selection = DividendsConditions.ALL
            GREATER_3_PERCENT -> selection = DividendsConditions.GREATER_THAN_3_PERCENT
            LESS_OR_EQUAL_3_PERCENT -> selection = DividendsConditions.LESS_OR_EQUAL_3_PERCENT
            else -> selection = DividendsConditions.ALL
        }
        return selection
    }

    /**
     * This builds labelled copies of dividend_conditions in the same order. The first argument
     * keeps the plain text and the second appends a count. For example, with
     * dividendsGtrThreeCount 4 the entry becomes ("Dividend yield > 3%", "Dividend yield > 3%
     * (4)").
     */
    private fun createConditionCountList(eventCounts: EventCounts) : ArrayList<ConditionModel> {
        val countData = ArrayList<ConditionModel>()
        var index = 0
        for (conditionModelItem in dividend_conditions) {
            val value = conditionModelItem.value
            when (value) {
                ALL -> countData.add(index, ConditionModel(conditionModelItem.displayText, conditionModelItem.displayText + " (" + eventCounts.dividendsTotalCount + ")"))
                LESS_OR_EQUAL_3_PERCENT -> countData.add(index, ConditionModel(conditionModelItem.displayText, conditionModelItem.displayText + " (" + eventCounts.dividendsLeqThreeCount + ")"))
                GREATER_3_PERCENT -> countData.add(index, ConditionModel(conditionModelItem.displayText, conditionModelItem.displayText + " (" + eventCounts.dividendsGtrThreeCount + ")"))
            }
            index++
        }
        return countData
    }
}
