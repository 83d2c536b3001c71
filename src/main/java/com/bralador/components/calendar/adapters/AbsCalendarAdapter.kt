/*
 * Pages through date periods between the provider's minimum and maximum dates as RecyclerView
 * items, one item per period. Subclasses define the period: toViewDate moves a date to the start
 * of its period, and calendarToPosition and positionToCalendar convert between dates and page
 * indexes counted from minViewDate. attachAdapter must run first, because it computes the origin
 * and page count, installs the adapter and its listeners, and scrolls to the provider's visible
 * date. While scrolling, the listener tracks the snapped page. When scrolling stops, it writes
 * that page's date back to the provider. Provider callbacks then scroll the list or refresh the
 * checked day views.
 */
package com.bralador.components.calendar.adapters

import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.bralador.components.CalendarView
import com.bralador.components.afterDate
import com.bralador.components.beforeDate
import com.bralador.components.calendar.CalendarLayoutManager
import com.bralador.components.calendar.DateRangeProvider
import com.bralador.components.calendar.DateRangeProvider.DateRangeListener
import com.bralador.components.calendar.DayView
import com.bralador.components.copy
import com.bralador.components.day
import com.bralador.components.getSnapPosition
import com.bralador.components.isSameDate
import com.bralador.components.month
import java.util.Calendar
import java.util.Locale

internal abstract class AbsCalendarAdapter<P: RecyclerView.ViewHolder> constructor(
    protected val dateRangeProvider: DateRangeProvider,
    private val recyclerView: RecyclerView,
    private val snapHelper: SnapHelper
): RecyclerView.Adapter<P>(), DateRangeListener, View.OnClickListener {
    /**
     * Index of the page the list is snapped to. Most refreshes rebind only this page.
     */
    private var currentPosition: Int = 0
    /**
     * Position of the maximum date, which is the last valid index. For example, monthly pages from
     * January to March give 2, so there are 3 items.
     */
    private var periods: Int = 0
    /**
     * Origin that every position is counted from. It is replaced only by setMinViewDate.
     */
    protected var minViewDate: Calendar = Calendar.getInstance(Locale.US)
        private set
    internal var eventCountProvider: CalendarView.EventCountProvider? = null
        set(value) {
            field = value
            // Only the current page is rebound here. Other pages show the new counts the next time
            // they are bound.
            notifyItemChanged(currentPosition)
        }

    private val scrollListener = object: RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Runs on every scroll frame, so currentPosition follows the page under the snap point
            // while the list moves.
            checkSnapPosition(recyclerView)
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // The visible date is published only after the list settles, not once per frame.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                dateRangeProvider.visibleDate = positionToCalendar(currentPosition)
                notifyItemChanged(currentPosition)
            }
        }

        private fun checkSnapPosition(recyclerView: RecyclerView) {
            // Takes the position the snap helper reports for the current layout.
            val snapPosition = snapHelper.getSnapPosition(recyclerView)
            if (currentPosition != snapPosition) {
                currentPosition = snapPosition
            }
        }
    }

    /**
     * Changes the given calendar in place to the start of its period. Callers pass copies when the
     * original must stay unchanged.
     */
    abstract fun toViewDate(calendar: Calendar)

    abstract fun getVisibleDateRange(): Pair<Calendar, Calendar>

    abstract fun getFullVisibleDateRange(): Pair<Calendar, Calendar>

    protected abstract fun calendarToPosition(calendar: Calendar): Int

    protected abstract fun positionToCalendar(position: Int): Calendar

    /**
     * Order matters: positions are counted from minViewDate, so it must be set before periods is
     * computed. The adapter must also be installed before scrollTo moves the list.
     */
    fun attachAdapter() {
        setMinViewDate()
        calculatePeriods()
        recyclerView.adapter = this
        dateRangeProvider.addDateRangeListener(this)
        recyclerView.addOnScrollListener(scrollListener)
        scrollTo(dateRangeProvider.visibleDate)
    }

    /**
     * Stops both listeners but leaves this adapter set on the RecyclerView.
     */
    fun detachAdapter() {
        recyclerView.removeOnScrollListener(scrollListener)
        dateRangeProvider.removeDateRangeListener(this)
    }

    private fun setMinViewDate() {
        // Copies the date so that normalizing it does not change the provider's minimumDate.
        minViewDate = dateRangeProvider.minimumDate.copy()
        toViewDate(minViewDate)
    }

    private fun calculatePeriods() {
        periods = calendarToPosition(dateRangeProvider.maximumDate)
    }

    fun setEnabled(enabled: Boolean) {
        (recyclerView.layoutManager as CalendarLayoutManager).scrollingEnabled = enabled
        notifyItemChanged(currentPosition)
    }

    protected open fun scrollTo(calendar: Calendar) {
        // Out-of-range dates are clamped. A date before the minimum goes to page 0, and one after
        // the maximum goes to page periods.
        val toScroll = calendarToPosition(calendar).coerceIn(0, periods)
        if (toScroll != currentPosition) {
            currentPosition = toScroll
            recyclerView.scrollToPosition(currentPosition)
            // The rebind is posted so it runs after the list has handled the jump to the new
            // position.
            recyclerView.post {
                notifyItemChanged(currentPosition)
            }
        }
    }

    fun getSelectedOrCurrentViewDate(): Calendar {
        // Uses a copy of the selected date, or today if nothing is selected, moved to the start of
        // its period.
        val selectedOrCurrentDate = dateRangeProvider.selectedDate?.copy() ?: Calendar.getInstance(Locale.US)
        toViewDate(selectedOrCurrentDate)
        return selectedOrCurrentDate
    }

    /**
     * The tag holds only month and day, with no year. findViewWithTag returns the first view in
     * the tree whose tag matches.
     */
    protected open fun createTag(calendar: Calendar): String = calendar.month().toString() + "/" + calendar.day().toString()

    /**
     * Returns false when no date is selected.
     */
    protected fun dateChecked(calendar: Calendar): Boolean =
        dateRangeProvider.selectedDate?.let { calendar.isSameDate(it) } ?: false

    /**
     * A day is enabled only if the list is enabled, the day belongs to the page's own period, and
     * it falls between the minimum and maximum dates.
     */
    protected fun dateEnabled(calendar: Calendar, isCurrentMonth: Boolean = true): Boolean =
        recyclerView.isEnabled &&
                isCurrentMonth &&
                !calendar.beforeDate(dateRangeProvider.minimumDate) &&
                !calendar.afterDate(dateRangeProvider.maximumDate)

    internal fun eventsUpdated() {
        notifyItemChanged(currentPosition)
    }

    override fun getItemCount(): Int = periods + 1

    /**
     * The origin and page count are recomputed before notifyDataSetChanged, so the rebound pages
     * use the new range.
     */
    override fun onDateRangeChanged() {
        setMinViewDate()
        calculatePeriods()
        notifyDataSetChanged()
        // Positions now count from the new minViewDate, so the provider's visible date is mapped
        // again under the new origin; scrollTo then clamps it to the new page count.
        scrollTo(dateRangeProvider.visibleDate)
    }

    override fun onVisibleDateChanged(calendar: Calendar) {
        scrollTo(calendar)
    }

    override fun onSelectedDateChanged(calendar: Calendar?) {
        // Changes the checked state directly on the attached day views instead of rebinding. If
        // the selected day's view is not found, every day is unchecked.
        recyclerView.updateSelectedDays(findDayView(calendar))
        notifyNextPreviousChanged()
    }

    // Rebinds the pages on either side of the current one.
    protected fun notifyNextPreviousChanged() {
        if (currentPosition > 0) {
            notifyItemChanged(currentPosition - 1)
        }
        if (currentPosition < periods) {
            notifyItemChanged(currentPosition + 1)
        }
    }

    /**
     * Only day views that have a date change the selection. Days showing no date are ignored.
     */
    override fun onClick(v: View?) {
        if (v is DayView) {
            v.getDate()?.let {
                dateRangeProvider.selectedDate = it
            }
        }
    }

    /**
     * A null calendar gives no view, which leads updateSelectedDays to uncheck every day.
     */
    private fun findDayView(calendar: Calendar?): DayView? = calendar?.let {
        recyclerView.findViewWithTag<DayView>(createTag(calendar))
    }

    // Walks the view tree, checking only the given day view.
    private fun ViewGroup.updateSelectedDays(selectedView: DayView?) {
        children.forEach { child ->
            if (child is DayView) {
                // Exactly the matching view is checked and every other day view is unchecked.
                child.setChecked(child == selectedView)
            } else if (child is ViewGroup) {
                child.updateSelectedDays(selectedView)
            }
        }
    }
}
