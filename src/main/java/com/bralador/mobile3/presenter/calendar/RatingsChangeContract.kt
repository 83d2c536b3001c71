/*
 * Declares the View and Presenter interfaces for the ratings-change calendar tab, together with
 * the filter conditions it offers. The presenter loads ratings when the watchlist, condition or
 * date changes, and requests per-day counts for a range. The view shows the ratings, the
 * per-condition counts, the day markers and the watchlist total, and clears the list.
 */
package com.bralador.mobile3.presenter.calendar

import com.bralador.mobile.model.Watchlist
import com.bralador.mobile3.base.Contract
import com.bralador.mobile3.calendar.ConditionModel
import com.bralador.xplat.core.CalendarRatingsItem

import java.util.Calendar
import java.util.Date

interface RatingsChangeContract : Contract {

    interface View : Contract.View {

        fun setRatingsData(ratingsItemList: ArrayList<CalendarRatingsItem>)

        fun setConditionCount(conditionList: ArrayList<ConditionModel>)

        fun clearRatingsData()

        fun setWatchlist(index: Int)

        fun setSelectedDate(selectedDate: Calendar)

        fun updateEventCounts(eventDateList: List<Date>)

        fun updateEventCountForWatchlist(count: Long?)

        fun refreshWatchlist()

        fun showProgressBar()

        fun hideProgressBar()

        fun updateColumns()

    }

    interface Presenter<V : Contract.View> : Contract.Presenter<Contract.View> {
        fun loadRatingsDataForSelectedWatchlist(watchlist: Watchlist)

        fun loadRatingsDataForSelectedCondition(condition: String)

        fun loadRatingsDataForSelectedDate(selectedDate: Date?)

        /**
         * Requests day markers between start and end, which the view receives through
         * updateEventCounts.
         */
        fun loadEventCountsForDate(start: Calendar, end: Calendar)

    }



    companion object {
        /**
         * Filter entries in display order, each using the same string for both arguments. The
         * constants below may be used here before they are declared, because a const val is
         * inlined at compile time.
         */
        val ratings_conditions = arrayListOf(ConditionModel(ALL, ALL),
                ConditionModel(UPGRADED,UPGRADED),
                ConditionModel(DOWNGRADED, DOWNGRADED),
                ConditionModel(INITIATED,INITIATED))

        const val ALL = "All"
        const val UPGRADED = "Upgrades"
        const val DOWNGRADED = "Downgrades"
        const val INITIATED = "Initiation of Coverage"
    }
}
