/*
 * Declares what the economics calendar screen and its presenter exchange: the view shows days that
 * have events, economics rows, the selected date and progress state, while the presenter loads one
 * day's data and event counts for a date range.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.EconomicsItem
import java.util.Calendar
import java.util.Date

interface EconomicsContract : Contract {

    interface View : Contract.View {
        fun updateEventCounts(eventDateList: List<Date>)
        fun updateColumns()
        fun setEconomicsData(economicsItemList: ArrayList<EconomicsItem>)
        fun clearEconomicsData()
        fun setSelectedDate(selectedDate: Calendar)
        fun showProgressBar()
        fun hideProgressBar()
    }

    interface Presenter<V : Contract.View> : Contract.Presenter<Contract.View> {
        fun loadEconomicsDataForSelectedDate(selectedDate: Date)
        fun loadEventCountsForDate(start: Calendar, end: Calendar)
    }
}
