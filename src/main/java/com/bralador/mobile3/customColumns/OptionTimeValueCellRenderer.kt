/*
 * Displays the option quote's timeValueIndex under the TIME_VALUE streamer field, formatted with
 * Format.formatNumber and sorted by the raw Double.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class OptionTimeValueCellRenderer : CellRenderer<Quoteable>() {

    init {
        optionFields = arrayOf(Streamer.Level1Option.TIME_VALUE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val value = getValue(quoteable)
        if (value != null) {
            val textView = view as TextView
            textView.text = Format.formatNumber(value)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    /**
     * Null when the quote has no option data, in which case updateCellView leaves the view
     * unchanged.
     */
    private fun getValue(quoteable: Quoteable): Double? {
        return quoteable.optionQuote?.timeValueIndex
    }
}
