/*
 * Shows a SplitsItem's record date in the right-hand section as text produced by the shared
 * CalendarEventDelegate.sdf formatter, and sorts the column by the raw date.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.calendar.CalendarEventDelegate
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.SplitsItem

class SplitRecordDateCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    override fun updateCellView(item: Any, view: View?) {
        // The unchecked cast throws ClassCastException for any item that is not a SplitsItem.
        val splitsItem = item as SplitsItem
        (view as TextView).text = CalendarEventDelegate.sdf.format(splitsItem.dateRecord)
    }

    /**
     * Order follows the date value itself, not the formatted string.
     */
    override fun getComparisonValue(item: Any) = (item as SplitsItem).dateRecord
}
