/*
 * Shows the formatted close price for any quoted instrument and sorts by the raw close value;
 * unlike the bid and ask renderers, funds are included.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class CloseCellRenderer : CellRenderer<Quoteable>() {
    /**
     * Only equity and option fields are registered; no futures field is set.
     */
    init {
        equityFields = arrayOf(Streamer.Level1Equity.CLOSE)
        optionFields = arrayOf(Streamer.Level1Option.CLOSE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        if (quoteable.hasQuote()) {
            (view as TextView).text = Format.formatNumberSelf(quoteable.quote.close)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote()) quoteable.quote.close else null
    }
}
