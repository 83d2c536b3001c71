/*
 * Shows an IposItem's share count formatted by Format.formatNumber and returns the raw Long for
 * comparison, so rows order by numeric share count and not by the formatted string.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.Format
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.IposItem

@Suppress("UNUSED")
class IposSharesNumberCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.leftPaddingDp = 12
    }
    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as IposItem
        (view as TextView).text = Format.formatNumber(itemObj.numberShares)
    }

    override fun getComparisonValue(item: Any): Long {
        return (item as IposItem).numberShares
    }
}
