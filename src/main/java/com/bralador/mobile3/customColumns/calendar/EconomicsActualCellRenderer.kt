/*
 * Shows an economic release's actual value as text, and marks this column as not sortable through
 * column.sortable.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EconomicsItem

class EconomicsActualCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    init {
        column.leftPaddingDp = 12
        column.sortable = false
    }

    override fun updateCellView(item: Any, view: View?) {
        val data = (item as EconomicsItem)
        (view as TextView).text = data.actual
    }

    /**
     * Even with sorting off, this returns the actual string unchanged, the same value the cell
     * displays.
     */
    override fun getComparisonValue(item: Any): String? {
        val data = (item as EconomicsItem)
        return data.actual
    }
}
