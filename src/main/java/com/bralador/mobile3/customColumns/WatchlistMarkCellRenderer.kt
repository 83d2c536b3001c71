/*
 * Shows a watchlist symbol's mark price and sorts on it, but only for quoted symbols that are not
 * funds.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Symbol
import com.bralador.mobile.util.Format

class WatchlistMarkCellRenderer : CellRenderer<Symbol>() {
  init {
    equityFields = arrayOf(Streamer.Level1Equity.MARK)
    optionFields = arrayOf(Streamer.Level1Option.MARK)
  }

  override fun updateCellView(symbol: Symbol, view: View) {
    // Funds and unquoted symbols leave the cell text unset and sort as null, matching
    // getComparisonValue.
    if (symbol.hasQuote() && !symbol.isFund) {
      (view as TextView).text = Format.formatNumberSelf(symbol.quote.mark)
    }
  }

  override fun getComparisonValue(symbol: Symbol): Any? {
    return if (symbol.hasQuote() && !symbol.isFund) symbol.quote.mark else null
  }
}
