/*
 * Shows an X-ray entry's percentage as ready-made text, right-aligned with 12 dp of right padding,
 * and sorts by percentageValue instead of that text.
 */
package com.bralador.mobile3.customColumns.xray

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CellRenderer

class PortfolioPercentCellRenderer : CellRenderer<XrayDisplayEntry>(TableView.SECTION.RIGHT, Gravity.END or Gravity.CENTER_VERTICAL) {
    init {
        column.rightPaddingDp = 12
    }

    /**
     * A null percentageString gives an empty cell; the unchecked cast throws if view is null.
     */
    override fun updateCellView(item: XrayDisplayEntry, view: View?) {
        (view as TextView).text = item.percentageString ?: ""
    }

    override fun getComparisonValue(item: XrayDisplayEntry): Any? = item.percentageValue
}
