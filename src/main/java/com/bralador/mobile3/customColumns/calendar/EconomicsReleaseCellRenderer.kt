/*
 * Renders an EconomicsItem's release text into a right-section TextView cell and returns the same
 * string as the comparison value, so the column orders by that text as it stands.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EconomicsItem

class EconomicsReleaseCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.leftPaddingDp = 12
    }

    override fun updateCellView(item: Any, view: View?) {
        // Both casts throw ClassCastException if the item is not an EconomicsItem or the view is
        // not a TextView.
        val itemObj = item as EconomicsItem
        val textView = view as TextView
        textView.text = itemObj.economicsRelease
    }

    override fun getComparisonValue(item: Any): String? = (item as EconomicsItem).economicsRelease

}
