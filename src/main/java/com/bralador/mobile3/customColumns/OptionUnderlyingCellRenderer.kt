/*
 * Shows the underlying symbol of a quote's option data as plain text, with 3 dp of padding on each
 * side of the column, and sorts by the same string.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable

class OptionUnderlyingCellRenderer : CellRenderer<Quoteable>() {

    init {
        this.column.rightPaddingDp = 3
        this.column.leftPaddingDp = 3
    }

    /**
     * Init blocks run in declaration order, so the padding is set before optionFields.
     */
    init {
        optionFields = arrayOf(Streamer.Level1Option.UNDERLYING)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        val value = getValue(quoteable)
        if (value != null) {
            val textView = view as TextView
            textView.text = value
        }
    }

    /**
     * Sorting compares the symbol strings themselves.
     */
    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return getValue(quoteable)
    }

    private fun getValue(quoteable: Quoteable): String? {
        return quoteable.optionQuote?.underlyingSymbol
    }
}
