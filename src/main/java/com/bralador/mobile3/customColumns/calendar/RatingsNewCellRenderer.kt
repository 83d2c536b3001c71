/*
 * Shows the new rating of a CalendarRatingsItem in a right-section TextView with no padding set
 * here, and returns the raw rating string for comparison.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.CalendarRatingsItem

@Suppress("UNUSED")
class RatingsNewCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    override fun updateCellView(item: Any, view: View?) {
        // The cast throws for any item that is not a CalendarRatingsItem.
        val itemObj = item as CalendarRatingsItem
        (view as TextView).text = itemObj.ratingNew
    }

    override fun getComparisonValue(item: Any): String? {
        return (item as CalendarRatingsItem).ratingNew
    }
}
