/*
 * Extension helpers for RecyclerView snapping, view measurement and Calendar arithmetic. The
 * Calendar helpers change their receiver in place, so a caller that needs the old value takes
 * copy() first. The boundary helpers end with clearTime(), so their results fall at midnight. The
 * date comparisons look only at year, month and day.
 */
package com.bralador.components

import android.view.View

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

import java.util.Calendar
import java.util.Locale

const val MILLIS_PER_DAY = 86400000

/**
 * Gives the adapter position of the view the snap helper would settle on. It returns NO_POSITION
 * when there is no layout manager or nothing to snap to.
 */
inline fun SnapHelper.getSnapPosition(recyclerView: RecyclerView): Int {
    val layoutManager = recyclerView.layoutManager ?: return RecyclerView.NO_POSITION
    val snapView = findSnapView(layoutManager) ?: return RecyclerView.NO_POSITION
    return layoutManager.getPosition(snapView)
}

// Clamps the preferred size to the given bounds, then applies the measure spec constraints
internal inline fun reconcileSize(
        measureSpec: Int,
        preferredSize: Int,
        minSize: Int = -1,
        maxSize: Int = Int.MAX_VALUE): Int {
    var preferredSize = preferredSize

    // A bound applies only when it is set: a non-positive min or a max of Int.MAX_VALUE leaves the
    // size alone. Example: preferred 50, min 80 and max 200 give 80. Then AT_MOST 60 yields 60,
    // EXACTLY 120 yields 120, and UNSPECIFIED keeps 80.
    if (minSize > 0 && minSize < Int.MAX_VALUE) {
        preferredSize = preferredSize.coerceAtLeast(minSize)
    }
    if (maxSize > 0 && maxSize < Int.MAX_VALUE) {
        preferredSize = preferredSize.coerceAtMost(maxSize)
    }

    val specSize = View.MeasureSpec.getSize(measureSpec)
    return when (View.MeasureSpec.getMode(measureSpec)) {
        View.MeasureSpec.AT_MOST -> when {
            preferredSize < specSize -> preferredSize
            else -> specSize
        }
        View.MeasureSpec.EXACTLY -> specSize
        else -> preferredSize
    }
}


inline fun Calendar.clearTime() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

inline fun Calendar.weekday() = get(Calendar.DAY_OF_WEEK)
inline fun Calendar.day() = get(Calendar.DAY_OF_MONTH)
inline fun Calendar.month() = get(Calendar.MONTH)
inline fun Calendar.year() = get(Calendar.YEAR)

inline fun Calendar.startOfWeek() {
    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so this always lands on Sunday whatever the
    // locale's first day is. Wednesday (4) moves back 3 days.
    add(Calendar.DATE, 1 - weekday())
    clearTime()
}

inline fun Calendar.endOfWeek() {
    add(Calendar.DATE, 7 - weekday())
    clearTime()
}

inline fun Calendar.startOfMonth() {
    set(Calendar.DAY_OF_MONTH, 1)
    clearTime()
}

inline fun Calendar.endOfMonth() {
    set(Calendar.DAY_OF_MONTH, getActualMaximum(Calendar.DAY_OF_MONTH))
    clearTime()
}

inline fun Calendar.addMonths(months: Int) {
    add(Calendar.MONTH, months)
}

inline fun Calendar.addWeeks(weeks: Int) {
    add(Calendar.DATE, 7 * weeks)
}

inline fun Calendar.monthsSince(calendar: Calendar): Int {
    // The Long difference is integer-divided by MILLIS_PER_DAY first, which drops partial days.
    // The result is then scaled by 12 months per 365.2425 days and rounded with rint, so 60 days
    // gives 1.97 and then 2.
    var months = (timeInMillis - calendar.timeInMillis) / MILLIS_PER_DAY / 365.2425 * 12
    months = Math.rint(months)
    return months.toInt()
}

inline fun Calendar.weeksSince(calendar: Calendar): Int {
    // Whole days are divided by 7 and rounded half to even, so 10 days gives 1.43 and then 1. A
    // negative result means the receiver is the earlier date.
    var weeks = (timeInMillis - calendar.timeInMillis) / MILLIS_PER_DAY / 7.0
    weeks = Math.rint(weeks)
    return weeks.toInt()
}

inline fun Calendar.startOfYear(year: Int = Int.MIN_VALUE) {
    set(Calendar.MONTH, 0)
    set(Calendar.DAY_OF_MONTH, 1)
    // Int.MIN_VALUE is the default and keeps the calendar's current year.
    if (year != Int.MIN_VALUE) {
        set(Calendar.YEAR, year)
    }
    clearTime()
}

inline fun Calendar.endOfYear(year: Int = Int.MIN_VALUE) {
    set(Calendar.MONTH, 11)
    set(Calendar.DAY_OF_MONTH, 31)
    if (year != Int.MIN_VALUE) {
        set(Calendar.YEAR, year)
    }
    clearTime()
}

inline fun Calendar.weeksInMonth(): Int {
    return getActualMaximum(Calendar.WEEK_OF_MONTH)
}

inline fun Calendar.isToday(): Boolean {
    val today = Calendar.getInstance(Locale.US)
    return isSameDate(today)
}

inline fun Calendar.isSameDate(date: Calendar): Boolean {
    return year() == date.year() &&
            month() == date.month() &&
            day() == date.day()
}

inline fun Calendar.beforeDate(date: Calendar): Boolean {
    // The comparison is lexicographic on year, month and day, so two times on the same date are
    // neither before nor after each other.
    return year() < date.year() ||
            (year() == date.year() && month() < date.month()) ||
            (year() == date.year() && month() == date.month() && day() < date.day())
}

inline fun Calendar.afterDate(date: Calendar): Boolean {
    return year() > date.year() ||
            (year() == date.year() && month() > date.month()) ||
            (year() == date.year() && month() == date.month() && day() > date.day())
}

inline fun Calendar.copy() = clone() as Calendar

inline fun <A, B> compareOptionals(a: A?, b: B?, compareFun: (a: A, b: B) -> Boolean): Boolean {
    // True when both are null, false when only one is null, and otherwise the result of
    // compareFun.
    return if (a != null && b != null) compareFun(a, b) else a == null && b == null
}
