/*
 * Renders the fixed symbol column of the IPO table with a two-field layout holding the ticker
 * symbol and the company name. getCellView inflates R.layout.calendar_symbol only when no view is
 * given for reuse, then calls updateCellView to fill both fields. Comparison uses the symbol
 * alone.
 */
package com.bralador.mobile3.customColumns.calendar

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CalendarCellRenderer
import com.bralador.mobile3.widget.SizeableTextView
import com.bralador.xplat.core.IposItem

open class IposSymbolCellRenderer : CalendarCellRenderer(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER_VERTICAL) {

    init {
        column.pctWidth = 0.25f
        column.itemType = 1
        column.leftPaddingDp = 12
    }

    override fun getCellView(item: Any, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        if (convertView == null) {
            // A non-null parent is required whenever convertView is null. It supplies the context
            // and layout params, and attachToRoot false leaves adding the view to the caller.
            convertView = LayoutInflater.from(parent!!.context).inflate(R.layout.calendar_symbol, parent, false)
        }
        updateCellView(item, convertView)
        return convertView!!
    }

    override fun updateCellView(item: Any, view: View?) {
        val itemObj = item as IposItem
        val symbol = view?.findViewById<TextView>(R.id.symbol)
        val company = view?.findViewById<SizeableTextView>(R.id.company)
        // Both lookups must succeed; a view lacking R.id.symbol or R.id.company throws here.
        symbol!!.text = itemObj.symbol
        company!!.text = itemObj.company
    }

    override fun getComparisonValue(item: Any): String? {
        return (item as IposItem).symbol
    }
}
