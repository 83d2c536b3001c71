/*
 * Shows a position's average purchase price, or "--*" for cost-basis positions, and sorts on the
 * average price.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.util.Format

class PurchaseCellRenderer : CellRenderer<ApismPosition>() {
  override fun updateCellView(position: ApismPosition, view: View) {
    val averagePrice = position.averagePrice

    // An average of 0.0 leaves the cell text unset and sorts as null; a cost-basis position still
    // sorts on a nonzero average even though it shows "--*".
    if (position.isCostBasisPosition) {
      (view as TextView).text = "--*"
    } else if (averagePrice != 0.0) {
      (view as TextView).text = Format.formatNumberSelf(averagePrice)
    }
  }

  override fun getComparisonValue(position: ApismPosition): Any? {
    val averagePrice = position.averagePrice
    return if (averagePrice != 0.0) averagePrice else null
  }
}
