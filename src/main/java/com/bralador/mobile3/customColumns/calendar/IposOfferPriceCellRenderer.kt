/*
 * Shows an IposItem's offer price through Format.formatNumber and returns the numeric price for
 * comparison, with NaN treated as missing.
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
class IposOfferPriceCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.leftPaddingDp = 12
    }

    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as IposItem
        (view as TextView).text = Format.formatNumber(itemObj.offerPrice)
    }

    override fun getComparisonValue(item: Any): Double? {
        val value = (item as IposItem).offerPrice
        return when {
            // NaN is mapped to null, so a missing price is returned as no value instead of as NaN,
            // which is not equal even to itself.
            value.isNaN() -> null
            else -> value
        }
    }
}
