/*
 * Draws an X-ray entry's name beside a dot tinted with the entry's color, using the same
 * item_xray_name_column layout and view ids as PortfolioNameCellRenderer. getCellView reuses
 * convertView or inflates that layout, then binds it through updateCellView. It does not override
 * getComparisonValue, so sorting falls back to what CellRenderer provides.
 */
package com.bralador.mobile3.customColumns.xray

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.graphics.drawable.DrawableCompat
import com.bralador.mobile.api.model.xray.XrayDisplayEntry
import com.bralador.mobile.tdacommon.table.TableView
import com.bralador.mobile3.R
import com.bralador.mobile3.customColumns.CellRenderer
import com.bralador.mobile3.widget.SizeableTextView

class PortfolioSymbolCellRenderer :
        CellRenderer<XrayDisplayEntry>(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER_VERTICAL) {
    init {
        column.apply {
            pctWidth = 0.5f
            itemType = 1
            leftPaddingDp = 12
        }
    }

    override fun getCellView(item: XrayDisplayEntry, convertView: View?, parent: ViewGroup): View {
        val view = convertView
                ?: LayoutInflater.from(parent.context).inflate(R.layout.item_xray_name_column, parent, false)
        updateCellView(item, view)
        return view
    }

    override fun updateCellView(item: XrayDisplayEntry, view: View) {
        val dot = view.findViewById<ImageView>(R.id.xray_dot)
        val symbolField = view.findViewById<SizeableTextView>(R.id.xray_name)
        // A color string that Color.parseColor does not accept throws IllegalArgumentException
        // here.
        DrawableCompat.setTint(DrawableCompat.wrap(dot.drawable), Color.parseColor(item.color))
        // Despite the field name, the text shown is item.name.
        symbolField.text = item.name
    }
}
