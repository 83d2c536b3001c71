/*
 * Draws an X-ray entry's name next to a dot tinted with the entry's color, in the fixed section.
 * getCellView reuses convertView or inflates item_xray_name_column, then hands the view to
 * updateCellView for tinting and text. getValue is the single source for both the shown name and
 * the sort value, so changing it changes both.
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

class PortfolioNameCellRenderer : CellRenderer<XrayDisplayEntry>(TableView.SECTION.FIXED, Gravity.START or Gravity.CENTER_VERTICAL) {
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
        val nameField = view.findViewById<SizeableTextView>(R.id.xray_name)
        // Color.parseColor throws IllegalArgumentException if item.color is not a color string it
        // accepts; the drawable is wrapped so DrawableCompat can apply the tint.
        DrawableCompat.setTint(DrawableCompat.wrap(dot.drawable), Color.parseColor(item.color))
        nameField.text = getValue(item)
    }

    /**
     * Sorting by the same name that is displayed keeps on-screen order matching the visible text.
     */
    override fun getComparisonValue(item: XrayDisplayEntry): Any? = getValue(item)

    private fun getValue(item: XrayDisplayEntry) = item.name
}
