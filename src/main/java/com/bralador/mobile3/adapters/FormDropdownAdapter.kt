/*
 * Shows a fixed list of strings as rows of a form drop-down, one inflated text row per position.
 */
package com.bralador.mobile3.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.bralador.mobile3.R

/**
 * Items are the texts shown in the form's drop-down, one row each.
 */
class FormDropdownAdapter(private val items: List<String>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused and only its text is rewritten. A new row is inflated with
        // attachToRoot false because the list adds it to the parent itself.
        val view = convertView ?: LayoutInflater.from(parent?.context)
                .inflate(R.layout.item_form_adapter, parent, false)

        view.findViewById<TextView>(R.id.item_form_adapter_text).text = items[position]
        return view
    }

    override fun getItem(position: Int): String {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // The position is the id, so ids follow positions and don't stay with an item if the list
        // changes.
        return position.toLong()
    }

    override fun getCount(): Int = items.size
}
