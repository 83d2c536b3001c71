/*
 * Fills the fixed-section time cell of economics rows with the item's time string and paints the
 * cell with the positionsHeaderBackground color. The same time string is returned as the
 * comparison value.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EconomicsItem

class EconomicsTimeCellRenderer : CalendarCellRenderer(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.pctWidth = 0.25f
        column.leftPaddingDp = 12
        column.itemType = 1
    }

    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as EconomicsItem
        val textView = view as TextView
        textView.text = itemObj.time
        // The color is resolved from the view's own context on each update, so every view passed
        // in gets the header background, whatever it showed before.
        view.setBackgroundColor(ContextCompat.getColor(textView.context, R.color.positionsHeaderBackground))
    }

    override fun getComparisonValue(item: Any): String? = (item as EconomicsItem).time
}
