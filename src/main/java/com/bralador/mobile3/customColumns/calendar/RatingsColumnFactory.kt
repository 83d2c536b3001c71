/*
 * Registers the analyst ratings table's renderers under column keys, pins symbol as the fixed
 * column, and lists the default right-section columns.
 */
package com.bralador.mobile3.customColumns.calendar

import android.content.Context

import com.bralador.mobile3.customColumns.GenericColumnFactory

open class RatingsColumnFactory(context: Context) : GenericColumnFactory(context) {
    init {
        setFixedColumns("symbol")
        addCellRenderer("symbol", RatingsSymbolCellRenderer())
        addCellRenderer("firm", RatingsFirmCellRenderer())
        addCellRenderer("new_rating", RatingsNewCellRenderer())
        addCellRenderer("old_rating", RatingsOldCellRenderer())
        addCellRenderer("rating_change", RatingsChangeCellRenderer())
    }

    companion object {
        /**
         * Every key listed here is registered in init; symbol is not listed because
         * setFixedColumns already covers it.
         */
        const val DEFAULT_COLUMNS = "firm,new_rating,old_rating,rating_change"
    }
}
