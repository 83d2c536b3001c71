/*
 * Shows EarningItem.periodEnd as plain text in the earnings table's period column and uses the
 * same string as the sort value, so display and sort order stay in step.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EarningItem

class EarningPeriodCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    override fun updateCellView(item: Any, view: View?) {
        val data = (item as EarningItem)
        (view as TextView).text = data.periodEnd
    }

    override fun getComparisonValue(item: Any): String? {
        val data = (item as EarningItem)
        return data.periodEnd
    }
}
