/*
 * Gives a watchlist row's description: the quote's description when a quote exists, otherwise the
 * bare symbol.
 */
package com.bralador.mobile3.customColumns

import com.bralador.mobile.model.Symbol

class WatchlistDescriptionCellRenderer : DescriptionCellRenderer<Symbol>() {
  override fun getDescription(quoteable: Symbol): String = if (quoteable.hasQuote()) {
    quoteable.quote.actualDescription
  } else quoteable.symbol
}
