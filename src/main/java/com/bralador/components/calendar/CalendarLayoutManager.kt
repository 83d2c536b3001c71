/*
 * A horizontal, non-reversed LinearLayoutManager that reports no horizontal scrolling while
 * scrollingEnabled is false.
 */
package com.bralador.components.calendar

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

internal class CalendarLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    var scrollingEnabled: Boolean = true

    override fun canScrollHorizontally(): Boolean {
        return scrollingEnabled && super.canScrollHorizontally()
    }
}
