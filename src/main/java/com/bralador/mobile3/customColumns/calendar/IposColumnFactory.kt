/*
 * Registers the IPO calendar's cell renderers under string column keys, pins the symbol column as
 * fixed, and names the default non-fixed columns.
 */
package com.bralador.mobile3.customColumns.calendar

import android.content.Context

import com.bralador.mobile3.customColumns.GenericColumnFactory

open class IposColumnFactory(context: Context) : GenericColumnFactory(context) {
    init {
        setFixedColumns("symbol")
        addCellRenderer("symbol", IposSymbolCellRenderer())
        addCellRenderer("amt_offering", IposAmtOfferingCellRenderer())
        addCellRenderer("shares_number", IposSharesNumberCellRenderer())
        addCellRenderer("offer_price", IposOfferPriceCellRenderer())
        addCellRenderer("expected_price_range", IposExpPriceRangeCellRenderer())
    }

    companion object {
        /**
         * Each comma-separated key here matches a key registered in init; symbol is left out
         * because it is already set as fixed.
         */
        const val DEFAULT_COLUMNS = "amt_offering,shares_number,offer_price,expected_price_range"
    }
}
