/*
 * Shows a position's total cost, or "--*" for cost-basis positions, and leaves the cell as it was
 * when the total is null. Sorting uses the raw total, null included, whether or not the position
 * is cost-basis.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.util.Format

class TotalCostCellRenderer : CellRenderer<ApismPosition>() {
  override fun updateCellView(position: ApismPosition, view: View) {
    val totalCost = position.totalCost

    if (position.isCostBasisPosition) {
      (view as TextView).text = "--*"
    } else if (totalCost != null) {
      (view as TextView).text = Format.formatNumberSelf(totalCost)
    }
  }

  override fun getComparisonValue(position: ApismPosition): Any? {
    return position.totalCost
  }
}
