/*
 * Declares what the splits calendar screen's view must show and what its presenter must load. The
 * view gets event-date markers, split rows, the selected date, the watchlist position and a
 * per-watchlist count. The presenter loads counts for a date range and reloads data when the
 * watchlist or date changes.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.SplitsItem
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

interface SplitsContract : Contract {

    interface View : Contract.View {
        fun updateEventCounts(eventDateList: List<Date>)
        fun setSplitsData(splitsItemList: ArrayList<SplitsItem>)
        fun clearSplitsData()
        fun setSelectedDate(selectedDate: Calendar)
        fun setWatchlist(index: Int)
        fun refreshWatchlist()
        fun updateColumns()
        fun showProgressBar()
        fun hideProgressBar()
        fun updateEventCountForWatchlist(count: Long?)
    }

    interface Presenter<V : Contract.View> : Contract.Presenter<Contract.View> {
        fun loadEventCountsForDate(start: Calendar, end: Calendar)
        fun loadSplitsDataForSelectedWatchlist(watchlist: Watchlist)
        fun loadSplitsDataForSelectedDate(selectedDate: Date?)
    }
}
