/*
 * Shows the bid size above the ask size in one text cell, but only for quoted instruments that are
 * not funds.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Quoteable
import com.bralador.mobile.util.Format

class BidAskSizeCellRenderer : CellRenderer<Quoteable>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.BID_SIZE, Streamer.Level1Equity.ASK_SIZE)
        optionFields = arrayOf(Streamer.Level1Option.BID_SIZE, Streamer.Level1Option.ASK_SIZE)
        futuresFields = arrayOf(Streamer.Level1Futures.BID_SIZE, Streamer.Level1Futures.ASK_SIZE)
    }

    override fun updateCellView(quoteable: Quoteable, view: View) {
        if (quoteable.hasQuote() && !quoteable.isFund) {
            var bidStr: String
            var askStr: String
            // A zero size shows as --. For example, bidSize 0 and askSize 1200 give -- on the
            // first line and the formatted 1200 on the second.
            bidStr = if (quoteable.quote.bidSize == 0L) "--" else Format.formatInt(quoteable.quote.bidSize)
            askStr = if (quoteable.quote.askSize == 0L) "--" else Format.formatInt(quoteable.quote.askSize)
            (view as TextView).text = bidStr + "\n" + askStr
            // Sets the view to two lines so both sizes stay visible.
            view.setLines(2)
        }
    }
}
