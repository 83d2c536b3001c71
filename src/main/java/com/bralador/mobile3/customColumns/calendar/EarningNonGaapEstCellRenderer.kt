/*
 * Shows the non-GAAP consensus estimate of an earning, formatted by Format.formatNumber. The
 * factory registers it under the key non_gaap_est.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.Format
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EarningItem

class EarningNonGaapEstCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    override fun updateCellView(item: Any, view: View?) {
        val data = (item as EarningItem)
        (view as TextView).text = Format.formatNumber(data.nonGaapConsensus)
    }

    /**
     * Sorting uses the unformatted nonGaapConsensus Double, so rows order by value rather than by
     * the formatted text.
     */
    override fun getComparisonValue(item: Any): Double {
        val data = (item as EarningItem)
        return data.nonGaapConsensus
    }
}
