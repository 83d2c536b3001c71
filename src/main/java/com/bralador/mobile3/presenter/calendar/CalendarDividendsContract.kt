/*
 * Declares what a dividends calendar screen's view and presenter exchange, plus the fixed
 * dividend-yield filter choices. The presenter loads event counts and dividend rows for a date,
 * watchlist or condition, and the view marks event dates, shows progress, lists dividends and
 * labels conditions with counts.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.ConditionModel
import com.bralador.xplat.core.DividendItem
import java.util.Calendar
import java.util.Date

interface CalendarDividendsContract : Contract {
    interface View : Contract.View {
        fun refreshWatchlist()
        fun updateEventCounts(eventDateList: List<Date>)
        fun showProgressBar()
        fun hideProgressBar()
        fun setSelectedDate(selectedDate: Calendar)
        fun clearDividendsData()
        fun setDividendsData(dividendsItemList: ArrayList<DividendItem>)
        fun setConditionCount(conditionList: ArrayList<ConditionModel>)
        fun updateColumns()
        fun setWatchlist(index: Int)
        /**
         * The presenter passes null when a count response holds no counts.
         */
        fun updateEventCountForWatchlist(count: Long?)
    }

    interface Presenter<V : Contract.View> : Contract.Presenter<Contract.View> {
        fun loadEventCountsForDateRange(start: Calendar, end: Calendar)
        fun loadDividendsDataForSelectedDate(selectedDate: Date?)
        fun loadDividendsDataForSelectedWatchlist(watchlist: Watchlist)
        fun loadDividendsDataForSelectedCondition(condition: String)
    }

    companion object {
        const val ALL = "All"
        const val GREATER_3_PERCENT = "Dividend yield > 3%"
        const val LESS_OR_EQUAL_3_PERCENT = "Dividend yield \u2264 3%"
        /**
         * The presenter matches these strings to choose a filter, treating unknown text as all,
         * and appends counts in this order, such as "All (5)".
         */
        val dividend_conditions = arrayListOf(
            ConditionModel(ALL, ALL),
            ConditionModel(GREATER_3_PERCENT, GREATER_3_PERCENT),
            ConditionModel(LESS_OR_EQUAL_3_PERCENT, LESS_OR_EQUAL_3_PERCENT))
    }
}
