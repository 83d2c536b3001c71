/*
 * Base class for calendar control views that follow a DateRangeProvider. Assigning
 * dateRangeProvider removes this view as a listener from the previous provider, adds it to the new
 * one and then calls updateDate(). That call happens even when the new value is null, so
 * subclasses must handle a missing provider there. The listener callbacks default to no-ops.
 */
package com.bralador.components.calendar

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import java.util.Calendar

abstract class AbsCalendarControls : FrameLayout, DateRangeProvider.DateRangeListener {
    var dateRangeProvider: DateRangeProvider? = null
        set(value) {
            field?.removeDateRangeListener(this)

            field = value

            field?.addDateRangeListener(this)

            updateDate()
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onDateRangeChanged() {}
    override fun onSelectedDateChanged(calendar: Calendar?) {}
    override fun onVisibleDateChanged(calendar: Calendar) {}

    abstract fun updateState()
    protected abstract fun updateDate()
}
