/*
 * Shows a ratings row's old rating unchanged in a TextView, but filters that rating through
 * getSortValue before returning it as the comparison value.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.CalendarRatingsItem

@Suppress("UNUSED")
class RatingsOldCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as CalendarRatingsItem
        (view as TextView).text = itemObj.ratingOld
    }

    override fun getComparisonValue(item: Any): String? {
        val ratingOld = (item as CalendarRatingsItem).ratingOld
        // The displayed text can still be "--"; only the comparison value becomes null, while
        // every other rating passes through unchanged.
        return getSortValue(ratingOld)
    }

    private fun getSortValue(ratingOld: String): String? {
        // The "--" placeholder counts as no value when sorting
        return if (ratingOld == "--") {
            null
        } else {
            ratingOld
        }
    }
}
