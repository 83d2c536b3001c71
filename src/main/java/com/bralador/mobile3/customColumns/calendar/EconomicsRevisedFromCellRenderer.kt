/*
 * Shows an EconomicsItem's revisedFrom string in a right-section TextView with 12 dp left padding,
 * and also returns that string from getComparisonValue.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EconomicsItem

/**
 * The renderer for the revised from column of the Economics calendar events columns
 */
class EconomicsRevisedFromCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    init {
        column.leftPaddingDp = 12
        // Sorting is turned off for this column even though getComparisonValue still returns a
        // value.
        column.sortable = false
    }

    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as EconomicsItem
        val textView = view as TextView
        textView.text = itemObj.revisedFrom
    }

    override fun getComparisonValue(item: Any) = (item as EconomicsItem).revisedFrom
}
