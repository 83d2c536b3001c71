/*
 * Builds the dividend table's columns by registering a renderer for each string key, with "symbol"
 * as the fixed column.
 */
package com.bralador.mobile3.customColumns.calendar

import android.content.Context

import com.bralador.mobile3.customColumns.GenericColumnFactory

/**
 * Column factory for the calendar's dividend list
 */
open class DividendColumnFactory(context: Context) : GenericColumnFactory(context) {
    companion object {
        /**
         * Lists the six non-fixed keys, and each one matches an addCellRenderer key in the init
         * block.
         */
        const val DEFAULT_COLUMNS = "type,div_amount,declared_date,ex_dividend_date,record_date,payment_date"
    }

    init {
        // Must match the key that DividendSymbolCellRenderer is registered under on the next line.
        setFixedColumns("symbol")
        addCellRenderer("symbol", DividendSymbolCellRenderer())
        addCellRenderer("type", DividendTypeCellRenderer())
        addCellRenderer("div_amount", DividendAmountCellRenderer())
        addCellRenderer("declared_date", DividendDeclaredDateCellRenderer())
        addCellRenderer("ex_dividend_date", DividendExDateCellRenderer())
        addCellRenderer("record_date", DividendRecordDateCellRenderer())
        addCellRenderer("payment_date", DividendPaymentDateCellRenderer())
    }
}
