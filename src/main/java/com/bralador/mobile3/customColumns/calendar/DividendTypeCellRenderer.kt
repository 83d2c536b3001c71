package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.DividendItem

class DividendTypeCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    init {
        column.leftPaddingDp = 12
    }

    /**
     * The cell shows dividendGroup, and getComparisonValue sorts by the same field, so the sort
     * order follows the displayed text.
     */
    override fun updateCellView(item: Any, view: View?) {
        val data = (item as DividendItem)
        (view as TextView).text = data.dividendGroup
    }

    override fun getComparisonValue(item: Any): String? {
        val data = (item as DividendItem)
        return data.dividendGroup
    }
}
