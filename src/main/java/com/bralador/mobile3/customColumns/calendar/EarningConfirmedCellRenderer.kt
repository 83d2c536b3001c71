/*
 * Shows EarningItem.dateConfirmed as plain text in the earnings table's confirmed column and
 * returns that same string as the sort value.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EarningItem

class EarningConfirmedCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    init {
        column.itemType = 0
        column.leftPaddingDp = 12
    }

    override fun updateCellView(item: Any, view: View?) {
        // The cast throws ClassCastException if the row holds anything but an EarningItem, and the
        // view must be a TextView.
        val data = (item as EarningItem)
        (view as TextView).text = data.dateConfirmed
    }

    override fun getComparisonValue(item: Any): String? {
        val data = (item as EarningItem)
        return data.dateConfirmed
    }
}
