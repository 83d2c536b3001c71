/*
 * Shows a SplitsItem's ex-distribution date in the right-hand table section as text produced by
 * the shared CalendarEventDelegate.sdf formatter, and sorts the column by the raw date value.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.SplitsItem

class SplitExDistributionDateCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    override fun updateCellView(item: Any, view: View?) {
        // The unchecked cast throws ClassCastException if the table hands this renderer anything
        // other than a SplitsItem.
        val splitsItem = item as SplitsItem
        (view as TextView).text = CalendarEventDelegate.sdf.format(splitsItem.dateExDistribution)
    }

    /**
     * Sorting uses the unformatted date, so row order follows the date and not its displayed text.
     */
    override fun getComparisonValue(item: Any) = (item as SplitsItem).dateExDistribution
}
