/*
 * Renders open interest from a quote's option data, passing the Double to Format.formatInt for
 * display while sorting on the unformatted number.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class OptionOpenInterestCellRenderer : CellRenderer<Quoteable>() {

    init {
        optionFields = arrayOf(Streamer.Level1Option.OPEN_INTEREST)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val value = getValue(quoteable)
        if (value != null) {
            val textView = view as TextView
            textView.text = Format.formatInt(value)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    /**
     * Null when the quote has no option data; the cell is then left unchanged and the sort value
     * is null.
     */
    private fun getValue(quoteable: Quoteable): Double? {
        return quoteable.optionQuote?.openInterest
    }
}
