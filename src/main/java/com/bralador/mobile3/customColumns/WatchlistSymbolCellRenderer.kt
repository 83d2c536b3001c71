/*
 * Renders the fixed leftmost watchlist column, showing each Symbol's ticker, a colored change
 * indicator and an invalid or unsupported label in one inflated row layout. getCellView reuses the
 * recycled view when one is given, or inflates the layout otherwise, then hands it to
 * updateCellView. updateCellView rewrites every child on each call, because a reused view still
 * holds the previous symbol's state. Which children show depends on two independent checks:
 * whether the symbol is an option, and whether it is invalid or unsupported.
 */
package com.bralador.mobile3.customColumns

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralador.mobile.api.Streamer
import com.bralador.mobile.model.Symbol
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.util.ColorUtils
import com.bralador.mobile3.widget.SizeableTextView

/**
 * A CellRenderer implementation that is used to display the symbol information in the watchlist.
 */
class WatchlistSymbolCellRenderer : CellRenderer<Symbol>(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER) {

    /**
     * The column takes a 0.25 pctWidth with 12 dp of left padding and itemType 1, and SYMBOL is
     * its only equity field.
     */
    init {
        column.pctWidth = 0.25f
        column.itemType = 1
        column.leftPaddingDp = 12
        equityFields = arrayOf(Streamer.Level1Equity.SYMBOL)
    }

    /**
     * Inflates the layout only when no view is given for reuse, and always calls updateCellView,
     * so a fresh view and a reused view end up in the same state.
     */
    override fun getCellView(symbol: Symbol, convertView: View?, parent: ViewGroup): View {
        // keep reference of the row to update it, only construct new view if convertView is null
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(R.layout.include_watchlist_custom_symbol, parent, false)
        updateCellView(symbol, view)
        return view
    }

    /**
     * Needs a non-null view, since the view!! below throws otherwise. The change indicator is
     * colored from the quote's changePercent, or from 0.0 when the symbol has no quote.
     */
    override fun updateCellView(symbol: Symbol, view: View?) {
        // watchlist arrangement
        val quoteChangeIndicator = view!!.findViewById<View>(R.id.quote_change_indicator)
        val symbolField = view.findViewById<SizeableTextView>(R.id.watchlist_symbol)
        val optionPrice = view.findViewById<SizeableTextView>(R.id.watchlist_option_price)
        val optionDate = view.findViewById<SizeableTextView>(R.id.watchlist_option_date)

        val invalidText = view.findViewById<SizeableTextView>(R.id.watchlist_invalid)
        val unsupportedText = view.findViewById<SizeableTextView>(R.id.watchlist_unsupported_symbol)

        // set quote color
        quoteChangeIndicator.setBackgroundColor(ColorUtils.getChangeIndicatorColor(view.context, if (symbol.hasQuote()) symbol.quote!!.changePercent else 0.0))

        // options show the split ticker, others the plain symbol
        if (symbol.isOption) {
            // The split ticker is read by index, so it must have at least three entries: the
            // ticker in 0, the price in 1 and the date in 2.
            val split = symbol.getSplitDisplayTicker(null, true)

            symbolField.text = split[0]
            optionPrice!!.text = split[1]
            optionPrice.visibility = View.VISIBLE

            optionDate!!.text = split[2]
            optionDate.visibility = View.VISIBLE
        } else {
            symbolField.text = symbol.symbol
            // The option lines are hidden for non-options, so a reused row from an option symbol
            // shows no stale price or date.
            optionPrice!!.visibility = View.GONE
            optionDate!!.visibility = View.GONE
        }

        // set invalid text
        if (symbol.isUnSupportedSymbol) {
            // The first part goes to the invalid label and the second to the unsupported label, so
            // the result needs at least two entries.
            val splitInvalid = symbol.getSplitInvalidDisplay(view.context.getString(R.string.futures_unsupported))

            invalidText.text = splitInvalid[0]
            unsupportedText.text = splitInvalid[1]
            unsupportedText.visibility = View.VISIBLE
        } else {
            // The text is set even when the label ends up hidden below, so its content never
            // depends on the previous symbol in a reused view.
            invalidText.setText(R.string.quote_invalid)
            unsupportedText.visibility = View.GONE
        }

        // Decided apart from the text. For example, an invalid symbol that is supported shows the
        // quote_invalid text, an unsupported symbol shows the split text, and a symbol that is
        // neither hides the label.
        invalidText.visibility = if ((symbol.isInvalid || symbol.isUnSupportedSymbol)) View.VISIBLE else View.GONE
    }
}
