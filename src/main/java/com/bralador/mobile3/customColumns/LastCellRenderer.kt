/*
 * Renders a quoteable's last price as formatted text and returns the same raw value for
 * comparison, for both equity and option quotes.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

/**
 * Quotable last value cell renderer.
 */
class LastCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.LAST)
        optionFields = arrayOf(Streamer.Level1Option.LAST)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        // Without a quote the view's text is not set, so it keeps whatever it held before; funds
        // are not excluded here, unlike several of the other quote columns.
        if (quoteable.hasQuote()) {
            val quote = quoteable.quote
            (view as TextView).text = Format.formatNumberSelf(quote.last)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote()) quoteable.quote.last else null
    }
}
