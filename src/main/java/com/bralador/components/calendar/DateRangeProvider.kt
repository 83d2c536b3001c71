package com.bralador.components.calendar

import com.bralador.components.clearTime
import com.bralador.components.copy
import com.bralador.components.endOfYear
import com.bralador.components.isSameDate
import com.bralador.components.startOfYear
import com.bralador.components.year
import java.util.Calendar
import java.util.Locale

/**
 * A provider of calendar [selectedDate], [visibleDate], and a range of available selectable dates ([minimumDate] to
 * [maximumDate]). This provider allows multiple [DateRangeListener] objects to be decoupled from each other and all be
 * notified to a single central place.
 */
class DateRangeProvider {

    private val dateRangeListeners: MutableList<DateRangeListener> = ArrayList()

    /**
     * Default range runs from the start of the year five years back to the end of the year five
     * years ahead.
     */
    private var _minimumDate = Calendar.getInstance(Locale.US).apply {
        startOfYear(year().minus(5))
    }

    private var _maximumDate = Calendar.getInstance(Locale.US).apply {
        endOfYear(year().plus(5))
    }

    var selectedDate: Calendar? = null
        set(value) {
            value?.clearTime()
            // Fires only on a real change: two dates that differ, or a switch between null and
            // non-null. Null to null is ignored.
            if (if (field != null && value != null) !field!!.isSameDate(value)
                else (field != null || value != null)) {
                field = value
                dateRangeListeners.forEach { it.onSelectedDateChanged(value) }
            }
        }
    var visibleDate: Calendar = Calendar.getInstance(Locale.US).apply { clearTime() }
        set(value) {
            // Not clamped here; only setDateRange moves visibleDate into range.
            if (!field.isSameDate(value)) {
                field = value
                dateRangeListeners.forEach { it.onVisibleDateChanged(value) }
            }
        }

    /**
     * The minimum date range. This calls [setDateRange] with the current [_maximumDate].
     *
     * @see setDateRange
     */
    var minimumDate: Calendar
        get() = _minimumDate
        set(value) {
            setDateRange(value, _maximumDate)
        }

    /**
     * The maximum date range. This calls [setDateRange] with the current [_minimumDate].
     *
     * @see setDateRange
     */
    var maximumDate: Calendar
        get() = _maximumDate
        set(value) {
            setDateRange(_minimumDate, value)
        }

    /**
     * Add a date range change listener.
     *
     * @param dateRangeListener [DateRangeListener] to be added to the provided list.
     */
    fun addDateRangeListener(dateRangeListener: DateRangeListener) {
        dateRangeListeners.add(dateRangeListener)
    }

    /**
     * Remove a date range change listener.
     *
     * @param dateRangeListener [DateRangeListener] to be removed from the provided list.
     */
    fun removeDateRangeListener(dateRangeListener: DateRangeListener) {
        dateRangeListeners.remove(dateRangeListener)
    }

    /**
     * Scroll to today and select today. This will trigger appropriate change events.
     */
    fun viewAndSelectToday() {
        // Selection is set before the view moves, so listeners see onSelectedDateChanged before
        // onVisibleDateChanged.
        selectedDate = Calendar.getInstance(Locale.US).apply { clearTime() }
        viewSelected()
    }

    /**
     * Scroll to today. This will trigger appropriate change events.
     */
    fun viewToday() {
        visibleDate = Calendar.getInstance(Locale.US).apply { clearTime() }
    }

    /**
     * Set the current visible date to the current [selectedDate], if available.
     */
    fun viewSelected() {
        // A copy keeps visibleDate and selectedDate from sharing one instance.
        selectedDate?.let { visibleDate = it.copy() }
    }

    /**
     * Set the min and max date range. This will fire an event if the range has changed. The min and max dates cannot be
     * equal.
     *
     * @param min The minimum available date to scroll and select. This is inclusive.
     * @param max The maximum available date to scroll and select. This is inclusive.
     */
    fun setDateRange(min: Calendar, max: Calendar) {
        // Rejects min after max, or min equal to max by Calendar.equals.
        if (min.after(max) || min == max)
            throw IllegalArgumentException("Minimum date must be before maximum date.")
        if (!min.isSameDate(_minimumDate) || !max.isSameDate(_maximumDate)) {
            // min and max are stored by reference, not copied, and their time is cleared in place
            // on the caller's objects.
            _minimumDate = min.apply { clearTime() }
            _maximumDate = max.apply { clearTime() }
            // Dates are clamped before onDateRangeChanged, so listeners get visible and selected
            // change events first.
            visibleDate = getBoundedDate(visibleDate)
            // A null selection stays null.
            selectedDate?.let { selectedDate = getBoundedDate(it) }
            dateRangeListeners.forEach { it.onDateRangeChanged() }
        }
    }

    /**
     * Return a date that lies within the min/max [_minimumDate]/[_maximumDate] range inclusive.
     *
     * @param calendar Target date to check
     * @return A copy of the provided [calendar], moved into the valid date range if needed.
     */
    fun getBoundedDate(calendar: Calendar): Calendar {
        // Works on a copy so the caller's Calendar is untouched; only the millis are moved, so its
        // other fields are kept.
        val copy = calendar.copy()
        if (copy.before(_minimumDate)) {
            copy.timeInMillis = _minimumDate.timeInMillis
        } else if (copy.after(_maximumDate)) {
            copy.timeInMillis = _maximumDate.timeInMillis
        }
        return copy
    }

    /**
     * Calendar view and selection state changed event callback.
     */
    interface DateRangeListener {
        /**
         * The currently [visibleDate] has changed.
         */
        fun onVisibleDateChanged(calendar: Calendar)

        /**
        * The current [selectedDate] has changed.
        */
        fun onSelectedDateChanged(calendar: Calendar?)

        /**
         * The [minimumDate]/[maximumDate] range of valid dates has changed.
         */
        fun onDateRangeChanged()
    }
}
