/*
 * Builds the fixed, start-aligned symbol column of the positions table from an inflated layout.
 * The cell shows the ticker or, for options, its three display parts, plus the account name in
 * combined view, the signed quantity and a day-change color bar. getCellView reuses a recycled
 * view when one is passed in and refreshes it through updateCellView in every case. Subclasses can
 * override getSplitDisplayTicker to change how option symbols are split.
 */
package com.bralador.mobile3.customColumns

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.ApismPositions.ApismPosition
import com.bralador.mobile.model.Symbol
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile.util.Format
import com.bralador.mobile3.R
import com.bralador.mobile3.accounts.CustomPositionsFragment
import com.bralador.mobile3.util.ColorUtils
import com.bralador.mobile3.widget.SizeableTextView

open class PositionSymbolCellRenderer : CellRenderer<ApismPosition>(TableView.SECTION.FIXED, Gravity.CENTER_VERTICAL or Gravity.START) {
  init {
    // The column takes a quarter of the table width and has 12 dp of left padding.
    column.pctWidth = .25f
    column.itemType = 1
    column.leftPaddingDp = 12
    equityFields = arrayOf(Streamer.Level1Equity.SYMBOL)
  }

  override fun getCellView(position: ApismPosition, convertView: View?, parent: ViewGroup): View {
    var view = convertView
    if (view == null) {
      view = LayoutInflater.from(parent.context).inflate(R.layout.include_position_custom_symbol, parent, false)
    }
    updateCellView(position, view)
    // The !! cannot fail here, because view is either the passed convertView or the freshly
    // inflated layout.
    return view!!
  }

  override fun updateCellView(position: ApismPosition, view: View?) {
    val changeIndicator = view!!.findViewById<View>(R.id.quote_change_indicator)
    val symbolView = view.findViewById<SizeableTextView>(R.id.position_symbol)
    val optionPrice = view.findViewById<SizeableTextView>(R.id.position_option_price)
    val optionDate = view.findViewById<SizeableTextView>(R.id.position_option_date)
    val accountView = view.findViewById<SizeableTextView>(R.id.position_accounts)
    val quantityView = view.findViewById<SizeableTextView>(R.id.position_quantity)

    // Option rows show the split ticker parts at index 0, 1 and 2; other rows hide those two
    // views, because a recycled view may still show them from an earlier option row.
    if (position.isOption) {
      val splitTicker = getSplitDisplayTicker(position)
      symbolView.text = splitTicker[0]
      optionPrice.text = splitTicker[1]
      optionPrice.visibility = View.VISIBLE
      optionDate.text = splitTicker[2]
      optionDate.visibility = View.VISIBLE
    } else {
      // Bonds are labeled by CUSIP instead of by symbol.
      symbolView.text = if (position.isBond) position.cusip else position.symbol
      optionPrice.visibility = View.GONE
      optionDate.visibility = View.GONE
    }

    // The account name depends on the static isCombined flag, so every cell follows the same
    // setting.
    if (CustomPositionsFragment.isCombined) {
      val account = position.account
      accountView.text = account.displayName
      accountView.visibility = View.VISIBLE
    } else {
      accountView.visibility = View.GONE
    }

    quantityView.text = Format.formatQuantitySigned(position.quantity)

    view.context?.let {
      // The bar's color comes from the position's day gain percentage, and the bar is left as it
      // was when the view has no context.
      changeIndicator.setBackgroundColor(ColorUtils.getChangeIndicatorColor(it, position.dayGainPct))
    }
  }

  /**
   * The returned array must have at least three entries, because updateCellView reads index 0, 1
   * and 2.
   */
  open fun getSplitDisplayTicker(position: ApismPosition): Array<String> = Symbol.createSymbol(position.symbol).getSplitDisplayTicker(null, true)
}
