/*
 * Shows a ratings row's change text as is and turns it into an integer key for comparison.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.CalendarRatingsItem

@Suppress("UNUSED")
class RatingsChangeCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as CalendarRatingsItem
        (view as TextView).text = itemObj.ratingChange
    }

    override fun getComparisonValue(item: Any): Int? {
        val ratingChange = (item as CalendarRatingsItem).ratingChange
        return getSortValue(ratingChange)
    }

    /**
     * Maps the known labels to ranks, so ascending order is Downgraded (0), Upgraded (1),
     * Initiated (2). Any other text, including different case such as "upgraded", yields null.
     */
    private fun getSortValue(ratingChange: String): Int? {
        return when (ratingChange) {
            "Downgraded" -> 0
            "Upgraded" -> 1
            "Initiated" -> 2
            else -> null
        }
    }
}
