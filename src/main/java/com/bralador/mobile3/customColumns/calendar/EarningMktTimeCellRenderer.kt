/*
 * Shows an earning's market-time label and sorts rows by a rank derived from the label rather than
 * by its text.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.xplat.core.EarningItem

class EarningMktTimeCellRenderer : CalendarCellRenderer(TableView.SECTION.RIGHT, Gravity.START or Gravity.CENTER_VERTICAL) {

    override fun updateCellView(item: Any, view: View?) {
        val data = (item as EarningItem)
        (view as TextView).text = data.marketTime
    }

    override fun getComparisonValue(item: Any): Int {
        val data = (item as EarningItem)
        return getSortValue(data.marketTime)
    }

    /**
     * Exact, case-sensitive match gives Before 0, During 1, After 2, Not Specified 3 and any other
     * string 4. After ranks 2 and Before 0, so Before sorts first even though After comes first
     * alphabetically.
     */
    private fun getSortValue(time: String): Int {
        return when (time) {
            "Before" -> 0
            "During" -> 1
            "After" -> 2
            "Not Specified" -> 3
            else -> 4
        }
    }
}
