/*
 * Fills a quote cell with the formatted bid price and sorts rows by the raw bid value.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class BidCellRenderer : CellRenderer<Quoteable>() {

    init {
        equityFields = arrayOf(Streamer.Level1Equity.BID)
        // Stores the bid field for equities, options and futures in the inherited field arrays.
        optionFields = arrayOf(Streamer.Level1Option.BID)
        futuresFields = arrayOf(Streamer.Level1Futures.BID)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        // Leaves the text unchanged for an unquoted instrument or a fund, matching the null sort
        // key below.
        if (quoteable.hasQuote() && !quoteable.isFund) {
            (view as TextView).text = Format.formatNumberSelf(quoteable.quote.bid)
        }
    }

    override fun getComparisonValue(quoteable: Quoteable): Any? {
        return if (quoteable.hasQuote() && !quoteable.isFund) quoteable.quote.bid else null
    }
}
