/*
 * Shows a bond position's coupon rate as a formatted percentage and sorts rows by the raw rate.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.util.Format

class CouponRateCellRenderer : CellRenderer<ApismPosition>() {
    override fun updateCellView(position: ApismPosition, view: View) {
        val value = getValue(position)
        if (value != null) {
            (view as TextView).text = Format.formatPercentageNaN(value)
        }
    }

    override fun getComparisonValue(position: ApismPosition): Any? {
        return getValue(position)
    }

    /**
     * A position without bondInfo yields null, so its cell keeps its previous text and its sort
     * key is null.
     */
    private fun getValue(position: ApismPosition): Double? {
        val info = position.bondInfo
        return if (info != null) info.couponRate else null
    }
}
