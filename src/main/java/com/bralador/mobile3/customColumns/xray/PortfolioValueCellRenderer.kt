/*
 * Shows an X-ray entry's ready-made amount text, right-aligned in the right-hand section, and
 * sorts by amountValue instead of that text.
 */
package com.bralador.mobile3.customColumns.xray

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CellRenderer

class PortfolioValueCellRenderer : CellRenderer<XrayDisplayEntry>(TableView.SECTION.RIGHT, Gravity.END or Gravity.CENTER_VERTICAL) {
    /**
     * A null view is skipped through the safe call, so nothing is drawn and no exception is
     * thrown.
     */
    override fun updateCellView(item: XrayDisplayEntry, view: View?) {
        // Text is cleared when amountString is null.
        view?.let { (it as TextView).text = item.amountString }
    }

    /**
     * Sorting on amountValue means the formatted amountString never affects row order.
     */
    override fun getComparisonValue(item: XrayDisplayEntry): Any? = item.amountValue
}
