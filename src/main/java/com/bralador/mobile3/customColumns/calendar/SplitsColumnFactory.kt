/*
 * Builds the split-calendar table by mapping each column key to its renderer in
 * GenericColumnFactory and marking symbol as the fixed column.
 */
package com.bralador.mobile3.customColumns.calendar

import android.content.Context
import com.bralador.mobile3.customColumns.GenericColumnFactory

open class SplitsColumnFactory(context: Context) : GenericColumnFactory(context) {
    init {
        setFixedColumns("symbol")
        addCellRenderer("symbol", SplitSymbolCellRenderer())
        addCellRenderer("split_ratio", SplitRatioCellRenderer())
        addCellRenderer("declared_date", SplitDeclaredDateCellRenderer())
        addCellRenderer("ex_date", SplitExDistributionDateCellRenderer())
        addCellRenderer("record_date", SplitRecordDateCellRenderer())
        addCellRenderer("payment_date", SplitPaymentDateCellRenderer())
    }

    companion object {
        /**
         * Comma-separated keys of the columns shown by default; each matches a key registered in
         * init, and symbol is left out because it is already set as fixed.
         */
        const val DEFAULT_COLUMNS = "split_ratio,declared_date,ex_date,record_date,payment_date"
    }
}
