/*
 * Shows an IposItem's offering amount formatted as currency in a right-section TextView.
 * Comparisons use the raw Double, so rows order by numeric amount, not by the formatted text.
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
class IposAmtOfferingCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.leftPaddingDp = 12
    }

    override fun updateCellView(item: Any, view: View?) {
        // The cast throws ClassCastException for any item that is not an IposItem.
        val itemObj = item as IposItem
        (view as TextView).text = Format.formatCurrency(itemObj.amountOffering)
    }

    override fun getComparisonValue(item: Any): Double {
        return (item as IposItem).amountOffering
    }

}
