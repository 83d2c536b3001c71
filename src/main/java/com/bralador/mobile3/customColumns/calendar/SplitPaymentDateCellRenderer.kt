/*
 * Shows a SplitsItem's payment date as a short formatted date in the right-hand section, leaves
 * the cell blank when no payment date is set, and sorts the column by the raw date.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.Format
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.SplitsItem

class SplitPaymentDateCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    override fun updateCellView(item: Any, view: View?) {
        val splitsItem = item as SplitsItem
        // The null check keeps Format.formatShortDate from ever receiving a missing date.
        if (splitsItem.datePayment != null) {
            (view as TextView).apply {
                text = Format.formatShortDate(splitsItem.datePayment)
            }
        } else {
            (view as TextView).text = ""
        }
    }

    /**
     * Rows with no payment date give null as their comparison value.
     */
    override fun getComparisonValue(item: Any) = (item as SplitsItem).datePayment
}
