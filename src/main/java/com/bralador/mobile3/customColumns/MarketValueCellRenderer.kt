/*
 * Shows a position's market value and returns it for comparison; for equities the listed field is
 * the last price, while for options it is bid and ask.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView
import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions
import com.bralador.mobile.util.Format

class MarketValueCellRenderer : CellRenderer<ApismPositions.ApismPosition>() {
    init {
        equityFields = arrayOf(Streamer.Level1Equity.LAST)
        optionFields = arrayOf(Streamer.Level1Option.BID, Streamer.Level1Option.ASK)
    }

    override fun updateCellView(position: ApismPositions.ApismPosition, view: View) {
        // marketValue is nullable, and a null leaves the view's text unchanged.
        position.marketValue?.let {
            (view as TextView).text = Format.formatNumberSelf(it)
        }
    }

    override fun getComparisonValue(position: ApismPositions.ApismPosition): Any? {
        return position.marketValue
    }
}
