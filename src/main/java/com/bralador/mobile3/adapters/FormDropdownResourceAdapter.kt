/*
 * Fills a dropdown from a list of string resource ids: each row shows the resolved string, while
 * getItem returns the raw resource id rather than the text.
 */
package com.bralador.mobile3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralador.mobile3.R

class FormDropdownResourceAdapter(private val items: List<Int>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val context = parent?.context
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.item_form_adapter, parent, false)

        // If parent is null, there is no context and the row's text becomes null.
        view.findViewById<TextView>(R.id.item_form_adapter_text).text = context?.getString(items[position])
        return view
    }

    override fun getItem(position: Int): Int {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return 0L
    }

    override fun getCount(): Int = items.size
}
