/*
 * Shows an earning's GAAP actual figure formatted by Format.formatNumber, while sorting on the raw
 * Double.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.Format
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EarningItem

class EarningGaapActualCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    override fun updateCellView(item: Any, view: View?) {
        val data = (item as EarningItem)
        (view as TextView).text = Format.formatNumber(data.gaapActual)
    }

    /**
     * Returning the unformatted Double lets rows sort by number rather than by the displayed text,
     * so 10.5 comes after 9.2.
     */
    override fun getComparisonValue(item: Any): Double {
        val data = (item as EarningItem)
        return data.gaapActual
    }
}
