/*
 * Runs the economics calendar screen. Attaching copies the shared date from CalendarEventDelegate,
 * requests event counts for a derived range and that day's economics items, and logs a page view.
 * The replies come back as bus events to the @Subscribe handlers, which mark dates with economics
 * events or fill and clear the list. Choosing a new date updates the shared field as well.
 */
package com.bralador.mobile3.presenter.calendar

import com.google.common.eventbus.Subscribe
import com.bralador.mobile.api.impl.XplatApiImpl
import com.bralador.mobile.events.CalendarEconomicsResponseEvent
import com.bralador.mobile.events.CalendarEventCountResponseEvent
import com.bralador.mobile3.base.BasePresenter
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.xplat.core.EconomicsSortFields
import com.bralador.xplat.core.SortOrder
import java.util.Calendar
import java.util.Date

class EconomicsPresenter(val delegate: CalendarEventDelegate = CalendarEventDelegate()) :
        BasePresenter<EconomicsContract.View>(), EconomicsContract.Presenter<EconomicsContract.View> {

    private var selectedDate = Calendar.getInstance().time

    override fun attachView(view: Contract.View) {
        super.attachView(view)
        this.view?.updateColumns()
        this.view?.showProgressBar()
        setDate()
        loadEventCounts()
        // Single-day range (start equals end), sorted by time with the newest first.
        XplatApiImpl().getEconomicsData(null, selectedDate, selectedDate, EconomicsSortFields.TIME, SortOrder.DESC)
        view.reportAnalyticsPageView("android:phone:calendar:eventseconomic")
    }

    override fun loadEventCountsForDate(start: Calendar, end: Calendar) {
        XplatApiImpl().getEventsCount(null, start.time, end.time)
    }

    /**
     * Unlike the conferences presenter, this reloads only the list. The marked dates from the
     * range count are not requested again.
     */
    override fun loadEconomicsDataForSelectedDate(selectedDate: Date) {
        this.selectedDate = selectedDate
        CalendarEventDelegate.selectedDate = selectedDate
        XplatApiImpl().getEconomicsData(null, selectedDate, selectedDate, EconomicsSortFields.TIME, SortOrder.DESC)
    }

    private fun loadEventCounts() {
        val (startDate, endDate) = CalendarEventDelegate.getStartEndDates(selectedDate)
        loadEventCountsForDate(startDate, endDate)
    }

    private fun setDate() {
        selectedDate = CalendarEventDelegate.selectedDate
        val calendar = Calendar.getInstance()
        calendar.time = selectedDate
        view?.setSelectedDate(calendar)
    }

    @Subscribe
    fun onCalendarEventCountResponse(event: CalendarEventCountResponseEvent) {
        event.response?.takeIf { it.error == null }?.let { eventCountResponse ->
            eventCountResponse.counts.orEmpty().filter { it.economicsTotalCount > 0L }.map { it.eventDate }.let { view?.updateEventCounts(it) }
        }
    }

    @Subscribe
    fun onCalendarEconomicsResponse(event: CalendarEconomicsResponseEvent) {
        // A null response is ignored. When error is null the economics field must be present,
        // because the !! throws otherwise.
        event.response?.let { economicsResponse ->
            if (economicsResponse.error == null) {
                view?.setEconomicsData(economicsResponse.economics!!.items)
            } else {
                view?.clearEconomicsData()
            }
        }

    }
}
