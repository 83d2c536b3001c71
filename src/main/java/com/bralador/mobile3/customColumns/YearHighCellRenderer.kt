/*
 * Shows the 52-week high from an equity's quote as formatted text, and returns the same raw value
 * for comparison.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

/**
 * Only yearHigh is listed among the equity fields, and both methods skip options and items with no
 * quote.
 */
class YearHighCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.YEAR_HIGH)
    }

    /**
     * When there is no quote or the item is an option, the TextView's text is left as it was.
     */
    override fun updateCellView(quoteable: Quoteable, view: View) {
        if (quoteable.hasQuote() && !quoteable.isOption) {
            val textView = view as TextView
            val quote = quoteable.quote
            textView.text = Format.formatNumberSelf(quote!!.yearHigh)
        }
    }

    /**
     * Returns null when nothing is shown, and otherwise the unformatted yearHigh rather than the
     * display string.
     */
    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote() && !quoteable.isOption) quoteable.quote!!.yearHigh else null
    }
}
