/*
 * Renders an option's strike price with Format.formatNumber, taking both the display value and the
 * sort value from the same nullable getValue lookup.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class OptionStrikeCellRenderer : CellRenderer<Quoteable>() {

    init {
        optionFields = arrayOf(Streamer.Level1Option.STRIKE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val value = getValue(quoteable)
        if (value != null) {
            val textView = view as TextView
            textView.text = Format.formatNumber(value)
        }
    }

    /**
     * Comparison uses the unformatted Double, so strikes order numerically; the value is null when
     * the quote has no option data.
     */
    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): Double? {
        return quoteable.optionQuote?.strikePrice
    }
}
