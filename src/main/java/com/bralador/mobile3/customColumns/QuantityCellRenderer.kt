/*
 * Shows a position's quantity through Format.formatQuantity and sorts on the raw quantity rather
 * than on the formatted text.
 */
package com.bralador.mobile3.customColumns

import android.view.View
import android.widget.TextView

import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.util.Format

class QuantityCellRenderer : CellRenderer<ApismPosition>() {

  override fun updateCellView(position: ApismPosition, view: View) {
    (view as TextView).text = Format.formatQuantity(position.quantity)
  }

  override fun getComparisonValue(position: ApismPosition): Any? = position.quantity
}
