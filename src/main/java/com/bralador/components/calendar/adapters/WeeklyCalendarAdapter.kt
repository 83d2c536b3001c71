/*
 * Maps each RecyclerView position to one week, counted from minViewDate, and fills a seven-day row
 * for it. positionToCalendar and calendarToPosition convert between positions and week starts,
 * both normalized through toViewDate. onBindViewHolder then walks the row's DayView cells one day
 * at a time from that start. The visible range is built from dateRangeProvider.visibleDate, and
 * the full visible range is the same pair.
 */
package com.bralador.components.calendar.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.appdynamics.eumagent.runtime.InstrumentationCallbacks
import com.bralador.components.CalendarView
import com.bralador.components.R
import com.bralador.components.addWeeks
import com.bralador.components.calendar.DateRangeProvider
import com.bralador.components.calendar.DayView
import com.bralador.components.copy
import com.bralador.components.endOfWeek
import com.bralador.components.startOfWeek
import com.bralador.components.weeksSince
import java.util.Calendar

/**
 * Adapter for weeks view
 */
internal class WeeklyCalendarAdapter(
    dateRangeProvider: DateRangeProvider,
    recyclerView: RecyclerView,
    snapHelper: SnapHelper
) : AbsCalendarAdapter<WeeklyCalendarAdapter.ViewHolder>(
    dateRangeProvider, recyclerView, snapHelper
) {
    /**
     * Both ends come from copies, so startOfWeek and endOfWeek never move visibleDate itself.
     */
    override fun getVisibleDateRange(): Pair<Calendar, Calendar> = Pair(
        dateRangeProvider.visibleDate.copy().apply {
            startOfWeek()
        },
        dateRangeProvider.visibleDate.copy().apply {
            endOfWeek()
        }
    )

    override fun getFullVisibleDateRange(): Pair<Calendar, Calendar> = getVisibleDateRange()

    /**
     * Normalizing a copy to its week start first means every day of a week yields the same
     * position, and the caller's calendar stays untouched.
     */
    override fun calendarToPosition(calendar: Calendar): Int = (
        calendar.copy().apply {
            toViewDate(this)
        }).weeksSince(
        minViewDate
    )

    /**
     * Position 0 is the week holding minViewDate, and position 3 is three weeks later, snapped to
     * that week's start.
     */
    override fun positionToCalendar(position: Int): Calendar =
        minViewDate.copy().apply {
            addWeeks(position)
            toViewDate(this)
        }

    override fun toViewDate(calendar: Calendar) {
        calendar.startOfWeek()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.calendar_week,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This one calendar is advanced in place for every cell, so each bind needs the fresh
        // instance that positionToCalendar returns.
        val startDate = positionToCalendar(position)

        holder.weekDays.forEach { weekDay ->
            weekDay.setDate(startDate)
            weekDay.setOnClickListener(this)
            // Tag, checked state, enabled state and event count are all read before the advance at
            // the end of the loop, so they describe this cell's date.
            weekDay.tag = createTag(startDate)
            weekDay.setChecked(dateChecked(startDate))
            weekDay.extended = false
            weekDay.isEnabled = dateEnabled(startDate)
            weekDay.eventCount = eventCountProvider?.getEventCount(startDate) ?: 0

            startDate.add(Calendar.DAY_OF_MONTH, 1)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * This id order decides placement: cv_day_1 gets the week start and each later id gets one
         * day more.
         */
        internal val weekDays: List<DayView> = listOf(
            itemView.findViewById(R.id.cv_day_1),
            itemView.findViewById(R.id.cv_day_2),
            itemView.findViewById(R.id.cv_day_3),
            itemView.findViewById(R.id.cv_day_4),
            itemView.findViewById(R.id.cv_day_5),
            itemView.findViewById(R.id.cv_day_6),
            itemView.findViewById(R.id.cv_day_7)
        )
    }
}
