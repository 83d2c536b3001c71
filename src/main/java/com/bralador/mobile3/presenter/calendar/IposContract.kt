/*
 * Declares what the IPO calendar screen and its presenter exchange. The presenter loads IPOs
 * either for a date, which may be null, or for a Watchlist, and loads event counts for a range.
 * The view receives dated markers, a nullable watchlist count, IPO rows, and a watchlist chosen by
 * index.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.Contract
import com.bralador.xplat.core.IposItem
import java.util.Calendar
import java.util.Date

interface IposContract : Contract {

    interface View : Contract.View {
        fun updateEventCounts(eventDateList: List<Date>)
        fun updateEventCountForWatchlist(count: Long?)
        fun updateColumns()
        fun setIposData(iposItemList: ArrayList<IposItem>)
        fun clearIposData()
        fun setSelectedDate(selectedDate: Calendar)
        fun setWatchlist(index: Int)
        fun refreshWatchlist()
        fun showProgressBar()
        fun hideProgressBar()
    }

    interface Presenter<V : Contract.View> : Contract.Presenter<Contract.View> {
        fun loadIposDataForSelectedDate(selectedDate: Date?)
        fun loadIposDataForSelectedWatchlist(watchlist: Watchlist)
        fun loadEventCountsForDate(start: Calendar, end: Calendar)
    }
}
