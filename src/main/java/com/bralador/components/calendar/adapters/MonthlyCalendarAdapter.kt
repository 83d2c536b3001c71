/*
 * Shows one page per calendar month, each a grid of six week rows that starts at the start of the
 * week containing the 1st. A date's position is the number of months since minViewDate, and every
 * date is normalized to midnight on the first of its month. The visibility of the fifth and sixth
 * rows is kept in shared static fields: scrollTo sets them from the requested month's week count,
 * and each bind applies them. showOverlap decides whether days from neighbouring months show dates
 * and whether the full visible range extends to whole weeks.
 */
package com.bralador.components.calendar.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.bralador.components.R
import com.bralador.components.addMonths
import com.bralador.components.calendar.DateRangeProvider
import com.bralador.components.calendar.DayView
import com.bralador.components.clearTime
import com.bralador.components.copy
import com.bralador.components.endOfMonth
import com.bralador.components.endOfWeek
import com.bralador.components.month
import com.bralador.components.monthsSince
import com.bralador.components.startOfMonth
import com.bralador.components.startOfWeek
import com.bralador.components.weeksInMonth
import java.util.Calendar

internal class MonthlyCalendarAdapter(
    dateRangeProvider: DateRangeProvider,
    recyclerView: RecyclerView,
    snapHelper: SnapHelper,
    private val showOverlap: Boolean
) : AbsCalendarAdapter<MonthlyCalendarAdapter.ViewHolder>(dateRangeProvider, recyclerView, snapHelper) {

    /**
     * Both ends are copies, so the provider's visibleDate is not changed.
     */
    override fun getVisibleDateRange(): Pair<Calendar, Calendar> {
        val begin = dateRangeProvider.visibleDate.copy().apply {
            startOfMonth()
        }
        val end = dateRangeProvider.visibleDate.copy().apply {
            endOfMonth()
        }
        return Pair(begin, end)
    }

    /**
     * Widens the same Pair's calendars in place, out to the first and last days of their weeks.
     */
    override fun getFullVisibleDateRange(): Pair<Calendar, Calendar> = getVisibleDateRange().apply {
        if (showOverlap) {
            first.startOfWeek()
            second.endOfWeek()
        }
    }

    /**
     * Works on a copy so the caller's calendar stays unchanged. For example, with minViewDate on 1
     * January, a date in mid-March maps to position 2.
     */
    override fun calendarToPosition(calendar: Calendar): Int {
        val copy = calendar.copy()
        toViewDate(copy)
        return copy.monthsSince(minViewDate)
    }

    /**
     * The reverse mapping: position 2 from a 1 January origin gives 1 March at midnight.
     */
    override fun positionToCalendar(position: Int): Calendar = minViewDate.copy().apply {
        addMonths(position)
        toViewDate(this)
    }

    override fun toViewDate(calendar: Calendar) {
        // The day is set first and the time cleared second, so two dates in the same month compare
        // equal.
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.clearTime()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.calendar_month, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val date = positionToCalendar(position)
        toViewDate(date)
        val next = date.copy()
        // The grid starts at the week start on or before the 1st. next then moves forward one day
        // per cell, so trailing cells fall into the following month.
        next.startOfWeek()
        holder.weeks.forEach { week ->
            week.children.forEach {
                val day = it as DayView
                val currentMonth =
                    date.month() == next.month()
                day.run {
                    // Without overlap, days outside the month get no date, so clicking them does
                    // not change the selection.
                    setDate(if (currentMonth || showOverlap) next else null)
                    setOnClickListener(this@MonthlyCalendarAdapter)
                    tag = createTag(next)
                    extended = !currentMonth
                    setChecked(dateChecked(next))
                    // Days outside the page's month are always disabled.
                    isEnabled = dateEnabled(next, currentMonth)
                    eventCount = eventCountProvider?.getEventCount(next) ?: 0
                }
                next.add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        // Applies the shared row visibility that the last scrollTo computed.
        holder.updateWeekVisibility()
    }

    override fun scrollTo(calendar: Calendar) {
        super.scrollTo(calendar)
        // The row count comes from the calendar passed in, even when super clamped the position or
        // found no change. Week counts other than 4, 5 or 6 leave the rows unchanged.
        val visibilityChanged = when (calendar.weeksInMonth()) {
            4 -> updateRows(View.GONE, View.GONE)
            5 -> updateRows(View.VISIBLE, View.GONE)
            6 -> updateRows(View.VISIBLE, View.VISIBLE)
            else -> false
        }
        if (visibilityChanged) {
            // The neighbouring pages are rebound so they also pick up the new row visibility.
            notifyNextPreviousChanged()
        }
    }

    /**
     * Returns true only if either value actually changed, which avoids needless rebinds.
     */
    private fun updateRows(five: Int, six: Int): Boolean {
        if (five != ViewHolder.five || six != ViewHolder.six) {
            ViewHolder.five = five
            ViewHolder.six = six
            return true
        }
        return false
    }

    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Companion fields are shared by every holder. Pages that are already bound show a change
         * only when they are rebound.
         */
        companion object {
            // Visibility of the fifth and sixth week rows, shared by all month pages.
            var five: Int = View.VISIBLE
            var six: Int = View.VISIBLE
        }

        /**
         * The six week rows in layout order. Indexes 4 and 5 are the rows that can be hidden.
         */
        internal val weeks =
            listOf(
                itemView.findViewById<ViewGroup>(R.id.cv_week_1),
                itemView.findViewById<ViewGroup>(R.id.cv_week_2),
                itemView.findViewById<ViewGroup>(R.id.cv_week_3),
                itemView.findViewById<ViewGroup>(R.id.cv_week_4),
                itemView.findViewById<ViewGroup>(R.id.cv_week_5),
                itemView.findViewById<ViewGroup>(R.id.cv_week_6)
            )

        fun updateWeekVisibility() {
            weeks[4].visibility = five
            weeks[5].visibility = six
        }
    }
}
