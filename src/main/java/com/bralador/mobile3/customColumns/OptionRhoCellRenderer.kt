/*
 * Renders a quote's rho from its option data, price-formatted, with getValue feeding both the cell
 * text and the sort value.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class OptionRhoCellRenderer : CellRenderer<Quoteable>() {

    init {
        optionFields = arrayOf(Streamer.Level1Option.RHO)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val value = getValue(quoteable)
        if (value != null) {
            val textView = view as TextView
            textView.text = Format.formatPrice(value)
        }
    }

    /**
     * Returns the raw Double, or null without option data, so ordering is numeric.
     */
    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Double? {
        return quoteable.optionQuote?.rho
    }
}
