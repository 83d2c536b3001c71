/*
 * Shows the day's high from the quote for equities and options and sorts by it, skipping funds and
 * items that have no quote.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class HighCellRenderer : CellRenderer<Quoteable>() {

    init {
        equityFields = arrayOf(Streamer.Level1Equity.HIGH)
        optionFields = arrayOf(Streamer.Level1Option.HIGH)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        // Funds and items without a quote leave the view untouched; the !! below relies on
        // hasQuote meaning that quote is non-null.
        if (quoteable.hasQuote() && !quoteable.isFund) {
            (view as TextView).apply {
                val quote = quoteable.quote
                quote!!.high.let {
                    text = Format.formatNumberSelf(it)
                }
            }
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        // Uses the same test as the display, so skipped rows compare as null.
        return if (quoteable.hasQuote() && !quoteable.isFund) {
            val quote = quoteable.quote
            quote!!.high
        } else {
            null
        }
    }
}
