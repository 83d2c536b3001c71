/*
 * Shows a position-level rho: getValue hands the option quote's rho, the position quantity and the
 * multiplier to Calculations, and both the cell and the sort comparison use its result.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.util.Calculations
import com.bralador.mobile.util.Format

class OptionPositionRhoCellRenderer : CellRenderer<ApismPositions.ApismPosition>() {

    init {
        optionFields = arrayOf(Streamer.Level1Option.RHO)
    }

    override fun updateCellView(position: ApismPositions.ApismPosition, view: View) {
        val value = getValue(position)
        if (value != null) {
            val textView = view as TextView
            textView.text = Format.formatPrice(value)
        }
    }

    /**
     * Sorting uses the computed Double, so positions without an option quote yield null here.
     */
    override fun getComparisonValue(position: ApismPositions.ApismPosition): Any? {
        return getValue(position)
    }

    private fun getValue(position: ApismPositions.ApismPosition): Double? {
        val quote = position.optionQuote
        return if (quote != null) Calculations.calculatePositionGreek(quote.rho, position.quantity, position.multiplier) else null
    }
}
