/*
 * Sets up the x-ray types table, which follows the same pattern as the sectors table. "types" is
 * the pinned column and uses the name renderer, and amount and percent use the value and percent
 * renderers. Headers get a localized label and shared styling, and the default sort column and
 * direction are both fixed at 2.
 */
package com.bralador.mobile3.accounts

import android.content.Context

import androidx.core.content.ContextCompat

import com.bralador.mobile.tdacommon.table.TableColumn
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.ColumnFactory
import com.bralador.mobile3.customColumns.xray.PortfolioNameCellRenderer
import com.bralador.mobile3.customColumns.xray.PortfolioPercentCellRenderer
import com.bralador.mobile3.customColumns.xray.PortfolioValueCellRenderer

class XrayTypesColumnFactory(context: Context) : ColumnFactory (context) {

    override fun getDefaultSortColumn(): Int? {
        return defaultSortColumnValue
    }

    override fun getDefaultSortDirection(): Int? {
        return defaultSortDirectionValue
    }

    init {
        setFixedColumns("types")
        addCellRenderer("types", PortfolioNameCellRenderer())
        addCellRenderer("amount", PortfolioValueCellRenderer())
        addCellRenderer("percent", PortfolioPercentCellRenderer())
    }

    override fun setHeaderStyle(column: TableColumn?, cn: String?, position: Int) {
        val resources = context.resources

        // The header label resource is label_hdr_ plus the column name, so "percent" resolves
        // label_hdr_percent. An unknown name makes getIdentifier return 0, and getString then
        // throws Resources.NotFoundException.
        column?.label = resources.getString(resources.getIdentifier("label_hdr_" + cn, "string",
                context.packageName))
        column?.headerBackgroundColor = ContextCompat.getColor(context, R.color.xrayTableHeaderBackground)
        column?.headerTextAppearanceResId = R.style.CaptionText_Secondary
    }

    protected val defaultSortColumnValue: Int
        get() = 2

    protected val defaultSortDirectionValue: Int
        get() = 2
}
