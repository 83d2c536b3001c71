/*
 * Picks the description text for a position row: options that have a quote use the quote's
 * description, and every other position uses its own description.
 */
package com.bralador.mobile3.customColumns

import com.bralador.mobile.model.ApismPositions.ApismPosition

class PositionDescriptionCellRenderer : DescriptionCellRenderer<ApismPosition>() {
  override fun getDescription(quoteable: ApismPosition): String {
    return if (quoteable.isOption && quoteable.hasQuote()) {
      quoteable.quote.actualDescription
    } else quoteable.description
  }
}
