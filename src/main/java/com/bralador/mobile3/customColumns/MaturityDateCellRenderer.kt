/*
 * Shows the maturity date from a position's bond info in the standard date format and compares
 * positions by that Date.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.util.Format
import java.util.Date

class MaturityDateCellRenderer : CellRenderer<ApismPositions.ApismPosition>() {
    override fun updateCellView(position: ApismPositions.ApismPosition, view: View) {
        getValue(position)?.let {
            (view as TextView).text = Format.formatStandardDate(it)
        }
    }

    override fun getComparisonValue(position: ApismPositions.ApismPosition): Any? {
        return getValue(position)
    }

    private fun getValue(position: ApismPositions.ApismPosition): Date? {
        // Positions without bondInfo, or without a maturity date, give null and leave the view as
        // it was.
        return position.bondInfo?.maturityDate
    }
}
