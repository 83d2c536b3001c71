/*
 * Defines the contract between the earnings calendar screen and its presenter, plus the condition
 * filter labels they share. The presenter loads event counts for a date range, a single date, a
 * condition or a watchlist, and pushes the results to the View through its setters and update
 * calls. The companion constants act as both condition value and display text, and the default
 * condition list is built from them.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.ConditionModel
import com.bralador.xplat.core.EarningItem
import java.util.Calendar
import java.util.Date

interface CalendarEarningsContract : Contract {

    interface View : Contract.View {
        fun updateEventCounts(eventDateList: List<Date>)
        fun setEarningsData(earningsItemList: ArrayList<EarningItem>)
        fun setSelectedDate(selectedDate: Calendar)
        fun hideProgressBar()
        fun showProgressBar()
        fun updateEventCountForWatchlist(count: Long?)
        fun setWatchlist(index: Int)
        fun refreshWatchlist()
        fun clearEarningsData()
        fun updateColumns()
        fun setConditionCount(conditionList: ArrayList<ConditionModel>)
    }

    interface Presenter<in V : Contract.View> : Contract.Presenter<Contract.View> {
        fun loadEventCountsForDateRange(start: Calendar, end: Calendar)
        fun loadEarningsDataForSelectedDate(selectedDate: Date)
        fun loadEarningDataForSelectedCondition(condition: String)
        fun loadEarningDataForSelectedWatchlist(watchlist: Watchlist)
    }

    companion object {
        const val ALL = "All"
        const val UNREPORTED = "Unreported"
        const val MISSED = "Missed"
        const val BEAT = "Beat"
        const val MET = "Met"

        /**
         * Both fields of each entry hold the same constant; the presenter matches model.value
         * against these constants and sends this list unchanged when no per-date counts are
         * available.
         */
        val earning_conditions : ArrayList<ConditionModel> = arrayListOf(
                ConditionModel(ALL, ALL),
                ConditionModel(BEAT, BEAT),
                ConditionModel(MISSED, MISSED),
                ConditionModel(MET, MET),
                ConditionModel(UNREPORTED, UNREPORTED)
        )
    }
}
